package com.dorlera.exam.module.core.ui.components.dragdrop.response;

/**
 * Receives the responses of a drag and drop activity.
 */
public interface ResponseCommunicator
{
	/**
	 * @param targetIdent the target whose response changed
	 * @param tokenIdent the ident of the token it now holds, or "" when it holds none
	 */
	void updateResponse(String targetIdent, String tokenIdent);
}
