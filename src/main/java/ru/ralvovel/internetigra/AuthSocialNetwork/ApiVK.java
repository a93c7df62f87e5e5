package ru.ralvovel.internetigra.AuthSocialNetwork;

import android.util.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiVK {

    public static final String typeSocNetwork = "vk";

    /**
     * Структура ответа инициализации пользователя через VK
     * idUser - id пользователя в соц. сети
     * token - токен авторизации
     * email - электронная почта пользователя
     * typeSoc - тип соц. сети
     * <p/>
     * Если авторизация не прошла, метод вернет пустую HashMap
     *
     * @param url - ссылка на страницу авторизации
     * @return - параметры пользователя
     */
    public HashMap parseUrl(String url) {
        HashMap<String, String> hasStr = new HashMap<>();
        if (url == null) {
            return hasStr;
        }

        try {
            if (url.startsWith(Settings.VK_REDIRECT_URL)) { // HTTPS.OAUTH.VK.COM/BLANK
                if (!url.contains("error")) {
                    return parseRedirectUrl(url);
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
        return hasStr;
    }

    /**
     * Формирование параметров пользователя, вошедшего через VK
     * idUser - id пользователя в соц. сети
     * token - токен авторизации
     * email - электронная почта пользователя
     * typeSoc - тип соц. сети
     *
     * @param url - ссылка на страницу авторизации
     * @return - параметры пользователя
     * @throws Exception - если токен или id пользователя не найдены
     */
    public HashMap parseRedirectUrl(String url) throws Exception {
        HashMap<String, String> hashArgsUser = new HashMap<>();

        String access_token = extractPattern(url, "access_token=(.*?)&");
        String user_id = extractPattern(url, "user_id=(\\d*)");
        String email = extractPattern(url, "email=([^@]*@.*)");

        if (user_id == null || user_id.length() == 0 || access_token == null || access_token.length() == 0) {
            throw new Exception("Failed to parse redirect url " + url);
        }

        // Формируем ответ
        hashArgsUser.put("email", email);
        hashArgsUser.put("idUser", user_id);
        hashArgsUser.put("token", access_token);
        hashArgsUser.put("typeSoc", "VK");

        return hashArgsUser;
    }

    /**
     * Извлечение первой группы регулярного выражения из строки
     *
     * @param rs      - исходный текст
     * @param pattern - регулярное выражение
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
