package vue.core.util;

import java.util.UUID;

/**
 * A unique identifier, optionally within a scope.
 */
public final class ScopedUID
{
  private final String scope;
  private final UUID uid;

  /**
   * @param scope The scope, or null for none.
   */
  public ScopedUID(String scope, UUID uid)
  {
    this.scope = scope;
    this.uid = uid;
  }

  /**
   * @return The identifier in upper case, after "scope:" when there is a scope.
   */
  @Override
  public String toString()
  {
    String text = uid.toString().toUpperCase();
    return scope == null ? text : scope + ":" + text;
  }
}
