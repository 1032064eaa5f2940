/*
 * Lazily creates one shared UserManager holding a UserBean; double-checked locking on the volatile
 * field keeps concurrent first calls from creating two.
 */
package app.user;

import com.cytaria.all.accounting.bean.UserBean;

public class UserManager {
    public volatile static UserManager instance = null;

    public UserBean userBean;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

}
