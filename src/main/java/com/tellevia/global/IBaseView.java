/*
 * Contract for views that can show a text message and react to a login timeout.
 */
package com.tellevia.global;

public interface IBaseView
{
	void showMessage(String text);	
	
	void loginTimeout();
	
}
