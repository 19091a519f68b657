/*
 * Builds form parameters for user-account requests and hands each set to a request method
 * inherited from BaseController, passing the caller's int tag through unchanged. Registration and
 * login go through post to "/users" and "/login". Lookups and profile updates use the
 * token-carrying getWithToken and putWithToken, with the user id appended to the path where one is
 * given. No method returns a value or reads the reply itself.
 */
package slbw.com.goldenleaf.business;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

import slbw.com.goldenleaf.model.User;
import slbw.com.goldenleaf.util.AppHelper;
import slbw.com.goldenleaf.view.GLApplication;

public class UserController extends BaseController {
    public UserController(GLApplication baseApplication, Handler handler) {
        super(baseApplication, handler);
    }

    /**
     * 注册用户
     *
     * @param birth 格式为 年/月/日
     */
    public void userRegister(String user_name, String phone, String passWord,
                             String type, String sex, String birth, String city, int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("user_name", user_name);
        ajaxParams.put("phone_number", phone);
        ajaxParams.put("password", passWord);
        ajaxParams.put("type", type);
        ajaxParams.put("sex", sex);
        // birth is split on "/" as year/month/day, so "1990/5/12" sends day "12", month "5" and
        // year "1990". A value with fewer than three parts throws ArrayIndexOutOfBoundsException,
        // and a null birth throws NullPointerException before anything is sent.
        ajaxParams.put("birth_day", birth.split("/")[2]);
        ajaxParams.put("birth_month", birth.split("/")[1]);
        ajaxParams.put("birth_year", birth.split("/")[0]);
        ajaxParams.put("city", city);
        post("/users", ajaxParams, tag);
    }

    /**
     * 注册用户(医生)
     *
     * @param email_address 可为空，为空时不提交
     */
    public void doctorRegister(String username, String name, String occupation, String sex, String city,
                               String hospital, String department, String phone_number, String email_address, String password, int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("user_name", username);
        ajaxParams.put("name", name);
        ajaxParams.put("occupation", occupation);
        ajaxParams.put("sex", sex);
        ajaxParams.put("city", city);
        ajaxParams.put("hospital", hospital);
        ajaxParams.put("department", department);
        ajaxParams.put("phone_number", phone_number);
        // TextUtils.isEmpty is true for both null and "", so in either case the email_address key
        // is left out of the request entirely.
        if (!TextUtils.isEmpty(email_address)) {
            ajaxParams.put("email_address", email_address);
        }
        // The type is fixed to "doctor" here, so a caller cannot register a doctor under another
        // type.
        ajaxParams.put("type", "doctor");
        ajaxParams.put("password", password);
        post("/users", ajaxParams, tag);
    }

    /**
     * 登录
     *
     * @param account  电话号或者用户名
     */
    public void userLogin(String account,
                          String passWord, int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        // AppHelper.isPhoneNumber picks which key carries the account. For example, a string it
        // accepts is sent as phone_number, and anything else is sent as user_name. Only one of the
        // two keys is sent, together with the password.
        if (AppHelper.isPhoneNumber(account)) {
            ajaxParams.put("phone_number", account);
        } else {
            ajaxParams.put("user_name", account);
        }
        ajaxParams.put("password", passWord);
        post("/login", ajaxParams, tag);
    }

    /**
     * Sends a GET for a single user, with the id placed in the path and no extra parameters.
     */
    public void showUser(int user_id, int tag) {
        getWithToken("/users/" + user_id, null, tag);
    }

    public void showUsers(int tag) {
        getWithToken("/users", null, tag);
    }

    /**
     * The filter is written straight into the path as a query string; no parameters are passed
     * separately.
     */
    public void showAnnouncementDoctors(int tag) {
        getWithToken("/users-public?announcement_author=Y", null, tag);
    }

    public void showArcticleDoctors(int tag) {
        getWithToken("/users-public?article_author=Y", null, tag);
    }

    /**
     * Copies every listed field of user into the request, including password and picture as plain
     * values. The user_id argument, not any id inside user, picks the record in the path.
     */
    public void updateUser(User user, int user_id, int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("email_address", user.getEmail_address());
        ajaxParams.put("birth_day", user.getBirth_day());
        ajaxParams.put("birth_month", user.getBirth_month());
        ajaxParams.put("birth_year", user.getBirth_year());
        ajaxParams.put("department", user.getDepartment());
        ajaxParams.put("city", user.getCity());
        ajaxParams.put("hospital", user.getHospital());
        ajaxParams.put("occupation", user.getOccupation());
        ajaxParams.put("password", user.getPassword());
        ajaxParams.put("phone_number", user.getPhone_number());
        ajaxParams.put("picture", user.getPicture());
        ajaxParams.put("sex", user.getSex());
        ajaxParams.put("type", user.getType());
        ajaxParams.put("user_name", user.getUser_name());
        ajaxParams.put("name", user.getName());
        putWithToken("/users/" + user_id, ajaxParams, tag);
    }

    /**
     * This method sends the same profile fields as updateUser, but picture is sent as a file
     * stream named "avatar.png" with type image/png.
     */
    public void updateUserPictrue(File file, User user, int user_id, int tag) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("email_address", user.getEmail_address());
        ajaxParams.put("birth_day", user.getBirth_day());
        ajaxParams.put("birth_month", user.getBirth_month());
        ajaxParams.put("birth_year", user.getBirth_year());
        ajaxParams.put("department", user.getDepartment());
        ajaxParams.put("city", user.getCity());
        ajaxParams.put("hospital", user.getHospital());
        ajaxParams.put("occupation", user.getOccupation());
        ajaxParams.put("password", user.getPassword());
        ajaxParams.put("phone_number", user.getPhone_number());
        try {
            // If the file cannot be opened, the FileInputStream constructor throws before put
            // runs. The exception is only printed, and the request is still sent without a picture
            // key.
            ajaxParams.put("picture", new FileInputStream(file), "avatar.png", "image/png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ajaxParams.put("sex", user.getSex());
        ajaxParams.put("type", user.getType());
        ajaxParams.put("user_name", user.getUser_name());
        putWithToken("/users/" + user_id, ajaxParams, tag);
    }
}
