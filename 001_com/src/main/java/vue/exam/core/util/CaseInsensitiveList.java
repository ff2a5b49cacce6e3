package vue.exam.core.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of Strings whose <code>contains</code> and <code>indexOf</code> match ignoring case.
 * The entries keep their spelling.
 */
public class CaseInsensitiveList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;

	public CaseInsensitiveList(Collection<String> values)
	{
		super(values);
	}

	@Override
	public boolean contains(Object value)
	{
		return indexOf(value) >= 0;
	}

	@Override
	public int indexOf(Object value)
	{
		for (int i = 0; i < size(); i++)
		{
			String entry = get(i);
			if (entry == null ? value == null : value instanceof String && entry.equalsIgnoreCase((String) value))
			{
				return i;
			}
		}
		return -1;
	}
}
