package vue.exam.core.script.api;

import com.dorlera.exam.script.api.UserModel;

import java.io.IOException;

/**
 * Offers all the read-only methods used for UserModel.
 */
public interface ImmutableUser extends Scriptable, UserModel {
    /**
     * Gets the photo of the candidate
     *
     * @return the Base64-encoded photo of the candidate.
     */
    String getCandidatePhotoBase64Encoded() throws IOException;

    /**
     * Returns the primary address of the user, or if one does not exist, an empty one.
     */
    ImmutableAddress getPrimaryAddress();
}
