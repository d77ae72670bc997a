/*
 * Lets a presenter read phone number, pins and passwords from the login screen and push back a
 * token, pin or success.
 */
package com.tellevia.ui.view;

import com.tellevia.global.IBaseView;

@SuppressWarnings("ALL")
public interface ILoginView extends IBaseView {

    void setToken(String userToken);

    void setActionSuccess();

    void setPin(String mRealPincode);

    String getPhonenumber();

    String getPin();

    String getInvitationPin();

    String getPassword();

    String getRePassword();
}
