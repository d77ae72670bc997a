/*
 * Screen contract through which a presenter reads the enterprise id and VID and then delivers the
 * resulting user list.
 */
package com.tellevia.ui.view;

import com.tellevia.global.IBaseView;
import com.tellevia.ui.bean.ImUser;

import java.util.List;

@SuppressWarnings("ALL")
public interface IUsersView extends IBaseView {
    /**
     * 加载用户列表
     */
    void setUsers(List<ImUser> result);

    /**
     * 获取企业ID
     */
    String getEnterpriseId();

    /**
     * 获取VID
     */
    String getVid();
}
