/*
 * Holds the OAuth constants for social login; ApiVK.parseUrl checks whether a loaded URL starts
 * with VK_REDIRECT_URL.
 */
package ru.ralvovel.internetigra.AuthSocialNetwork;

public class Settings {
    public static final String VK_REDIRECT_URL = "https://oauth.vk.com/blank.html";
    public static final String FACEBOOK_REDIRECT_URL = "https://www.facebook.com/connect/login_success.html";

    public static final String VK_CLIENT_ID = "YOUR_VK_CLIENT_ID";

}
