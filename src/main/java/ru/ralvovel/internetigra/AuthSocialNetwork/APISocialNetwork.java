package ru.ralvovel.internetigra.AuthSocialNetwork;

import android.util.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class APISocialNetwork {

    /**
     * Разбор ссылки, полученной при авторизации через соц. сеть.
     * <p/>
     * Если ссылка не является ссылкой возврата или авторизация не прошла, метод вернет null
     *
     * @param url        - ссылка на страницу авторизации
     * @param typeSocNet - тип авторизации
     * @return - параметры пользователя
     */
    public HashMap parseUrl(String url, String typeSocNet) {
        if (url == null) {
            return null;
        }

        try {
            if (url.startsWith(Settings.VK_REDIRECT_URL)) { // HTTPS.OAUTH.VK.COM/BLANK
                if (!url.contains("error")) {
                    return parseRedirectUrl(url, typeSocNet);
                } else {
                    Log.i("", "");
                }
            } else if (url.contains("error?err")) { // M.VK.com/error?err.....
                Log.i("", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "");
        }
        return null;
    }

    /**
     * Проверка ссылки возврата на наличие токена и id пользователя.
     * Возвращает пустую HashMap
     *
     * @param url        - ссылка на страницу авторизации
     * @param typeSocNet - тип авторизации
     * @return - параметры пользователя
     * @throws Exception - если токен или id пользователя не найдены
     */
    public HashMap parseRedirectUrl(String url, String typeSocNet) throws Exception {
        HashMap<String, String> hashArgsUser = new HashMap<String, String>();

        String access_token = extractPattern(url, "access_token=(.*?)&");
        String user_id = extractPattern(url, "user_id=(\\d*)");
        String email = extractPattern(url, "email=(\\d*)");

        if (user_id == null || user_id.length() == 0 || access_token == null || access_token.length() == 0) {
            throw new Exception("Failed to parse redirect url " + url);
        }
        return hashArgsUser;
    }

    /**
     * Извлечение первой группы регулярного выражения из строки
     *
     * @param rs            - исходный текст
     * @param pattern       - регулярное выражение
     * @return - найденная группа или null
     */
    public String extractPattern(String rs, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(rs);

        if (!m.find()) {
            return null;
        }
        return m.toMatchResult().group(1);
    }
}
