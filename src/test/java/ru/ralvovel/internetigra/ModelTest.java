/*
 * Checks the test content TestManager holds after loading (weights, level names by score, how
 * question and answer texts and pictures are stored) and ApiVK.parseUrl, which turns an OAuth
 * redirect address into a map of user id, token and e-mail.
 */
package ru.ralvovel.internetigra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

import ru.ralvovel.internetigra.AuthSocialNetwork.ApiVK;
import ru.ralvovel.internetigra.DataForTest.Answer;
import ru.ralvovel.internetigra.DataForTest.GroupTest;
import ru.ralvovel.internetigra.DataForTest.Question;

public class ModelTest extends AppCase {

    // Weights, levels and the picture marker (last, first, in the middle, none) as loaded.
    @Test
    public void loadedContentCarriesWeightsLevelsAndPictures() throws Exception {
        loaded(1);
        TestManager manager = TestManager.getInstance();
        GroupTest group = manager.getGroupTests().get(0);
        // 29 is the sum of this group's test weights, 22 and 7, the same figures the list screen
        // shows as 24/29, 22/22 and 2/7.
        assertEquals(29, group.getWeightGroup());
        assertEquals(22, group.getTest(0).getTotalWeightTest());
        assertEquals(5, group.getTest(0).getWeightTest());

        // 10 and 11 lie on either side of the first level threshold, so one point moves the level.
        assertEquals("новичок", manager.getLevel(10));
        assertEquals("знаток", manager.getLevel(11));
        assertEquals("эксперт", manager.getLevel(31));

        Question last = group.getTest(0).getQuestion(0);
        assertEquals("router.png", last.getNamePic());
        // The stored file name is built from numbers (g0, t1, q0, a1 for group 0, the first test,
        // question 0, answer 1), not from the content's picture name.
        assertEquals("g0t1q0.png", last.getNameFilePic());
        // Text is kept as pieces cut at the picture: one piece with a position above 0 puts the
        // picture last, two pieces put it between them.
        assertArrayEquals(new String[]{"Что показано на рисунке?"}, last.getPathTextQuestion());
        assertTrue(last.getPositionPicture() > 0);

        Question first = group.getTest(0).getQuestion(2);
        assertEquals("g0t1q2.gif", first.getNameFilePic());
        assertEquals(0, first.getPositionPicture());
        assertEquals("Как называется порция данных в сети?", first.getTextQuestion());

        Answer middle = last.getAnswers().get(1);
        assertEquals("g0t1q0a1.png", middle.getNameFilePic());
        assertArrayEquals(new String[]{"Кабель", "витая пара"}, middle.getPathTextAnswer());
        assertTrue(middle.getPositionPicture() > 0);

        Answer plain = last.getAnswers().get(0);
        assertNull(plain.getNamePic());
        assertEquals("Маршрутизатор", plain.getTextAnswer());
        assertEquals(1, plain.getAnswerIsCorrect());
    }

    // ApiVK.parseUrl: a redirect with token and user id, one with an error, another site.
    @Test
    public void vkRedirectIsParsed() {
        ApiVK vk = new ApiVK();
        HashMap user = vk.parseUrl("https://oauth.vk.com/blank.html#access_token=abc&expires_in=0&user_id=42&email=a@b.ru");
        assertEquals("42", user.get("idUser"));
        assertEquals("abc", user.get("token"));
        assertEquals("a@b.ru", user.get("email"));

        // An error fragment gives an empty map, as does any address other than the VK blank page,
        // even one carrying the same parameters.
        assertTrue(vk.parseUrl("https://oauth.vk.com/blank.html#error=access_denied").isEmpty());
        assertTrue(vk.parseUrl("https://example.org/page?access_token=abc&user_id=42").isEmpty());
    }
}
