/*
 * setUp records native lines afresh, clears the active session and builds a small graph. In it,
 * users 100 Ann, 200 Bob and 300 Cy are present, with Cy not having the game installed, 100 is
 * friends with 200 and 300, and 100 likes page 500. Each operation passes two ints that come back
 * in its native line. Logging in takes three answered activity results (login, read permissions,
 * publish permissions). settle alternates three rounds of main-looper and GL-thread work, because
 * a callback on one thread can queue work on the other. engine() reaches the package-private
 * editions in com.norrivik.engine by reflection, so both editions are checked to report the same
 * lines.
 */
package com.norrivik.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Graph;
import com.facebook.Session;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Natives;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/** The Facebook operations as the engine calls them, heard back through NativeDelegate's natives. */
@RunWith(RobolectricTestRunner.class)
public class FacebookOperationsTest {
    private ActivityController<EngineActivity> controller;
    private EngineActivity activity;

    @Before
    public void setUp() throws Exception {
        Natives.record();
        // The session is reset through reflection, so no session can remain from an earlier test.
        ReflectionHelpers.setStaticField(Session.class, "sActiveSession", null); // a fresh start: no session yet
        Graph.objects.clear();
        Graph.connections.clear();
        for (String user : new String[] {"100 Ann true", "200 Bob true", "300 Cy false"}) {
            String[] f = user.split(" ");
            Graph.add(new JSONObject("{id:" + f[0] + ",name:" + f[1] + ",email:'" + f[1] + "@mail.example',installed:" + f[2]
                    + ",picture:{data:{url:pic" + f[0] + "}}}"));
        }
        Graph.connect("100", "friends", "200", "300");
        Graph.add(new JSONObject("{id:'500',name:'Game page',link:'https://www.facebook.com/gamepage',likes:42,picture:{data:{url:pic500}}}"));
        Graph.connect("100", "likes", "500");
        // The activity is set up after the graph is built, so every operation sees it.
        controller = Robolectric.buildActivity(EngineActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Plays Facebook's login screen: answers the login or permission request shown first. */
    private void answer(int result, String userId) {
        ShadowActivity shadow = shadowOf(activity);
        // Each call answers, and uses up, the oldest request started for a result; with none
        // pending, getNextStartedActivityForResult returns null and this line throws.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result,
                new Intent().putExtra(Session.EXTRA_USER_ID, userId));
    }

    /** Runs what waits on the UI and GL threads, and what that queues in turn. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Natives.glIdle(activity);
        }
    }

    /** Logs the user in as the engine does (login, read permissions, publish permissions), then records afresh. */
    private void login(String userId) throws InterruptedException {
        // The login uses zeros for the two ints, and the record afterwards drops its lines, so
        // tests see only their own output.
        FacebookOperations.facebookLogin(0, 0);
        for (int i = 0; i < 3; i++) {
            answer(Activity.RESULT_OK, userId);
        }
        settle();
        Natives.record();
    }

    /** Calls the engine package's edition of an operation (package-private there, reached from native code). */
    private static void engine(String name, Object... args) throws Exception {
        // Every declared method with this name is invoked with args, so the name must match one
        // method whose parameters accept them, or invoke throws IllegalArgumentException.
        for (Method m : Class.forName("com.norrivik.engine.FacebookOperations").getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
    }

    private static boolean heard(String line) {
        return Natives.lines().contains(line);
    }

    private static boolean heardStart(String start) {
        for (String line : Natives.lines()) {
            if (line.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginOnceThePermissionsAreHeldThenLogout() throws Exception {
        FacebookOperations.facebookLogin(7, 8);
        answer(Activity.RESULT_OK, "100");
        answer(Activity.RESULT_OK, "100");
        settle();
        // After two answers no Login line is heard, because it comes only once the publish
        // permission request is answered too.
        assertFalse(heardStart("Login"));
        answer(Activity.RESULT_OK, "100");
        settle();
        assertTrue(heard("Login(7, 8)"));
        assertEquals(FacebookOperations.READ_PERMISSIONS.size() + FacebookOperations.PUBLISH_PERMISSIONS.size(),
                Session.getActiveSession().getPermissions().size());

        // Calling login again on an open session and cancelling reports Logout with the same two
        // ints.
        FacebookOperations.facebookLogin(7, 8);
        answer(Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(heard("Logout(7, 8)"));
    }

    @Test
    public void userInfo() throws Exception {
        Graph.objects.get("200").remove("email"); // Bob grants no email
        login("100");
        FacebookOperations.facebookGetUserInfo("me", 1, 2);
        FacebookOperations.facebookGetUserInfo("200", 3, 4);
        engine("facebookGetUserInfo", "200", 5, 6);
        settle();
        // The requested id "me" is echoed, followed by the resolved id 100, name, email and
        // picture.
        assertTrue(heard("GetUserInfoResponse(0, me, 1, 2, 100, Ann, Ann@mail.example, pic100)"));
        // The missing email is reported as an empty field.
        assertTrue(heard("GetUserInfoResponse(0, 200, 3, 4, 200, Bob, , pic200)"));
        assertTrue(heard("GetUserInfoResponse(0, 200, 5, 6, 200, Bob, , pic200)"));
    }

    @Test
    public void pageInfoLikesAndOpenPage() throws Exception {
        login("100");
        FacebookOperations.facebookGetGroupInfo("500", 1, 2);
        FacebookOperations.facebookIsUserLikedGroup("100", "500", 3, 4);
        FacebookOperations.facebookIsUserLikedGroup("200", "500", 5, 6);
        engine("facebookIsUserLikedGroup", "200", "500", 7, 8);
        settle();
        assertTrue(heard("GetGroupInfoResponse(0, 500, 1, 2, 500, Game page, https://www.facebook.com/gamepage, 42, pic500)"));
        // The final field is 1 when the user likes the page and 0 otherwise.
        assertTrue(heard("IsUserLikedGroupResponse(0, 100, 500, 3, 4, 1)"));
        assertTrue(heard("IsUserLikedGroupResponse(0, 200, 500, 5, 6, 0)"));
        assertTrue(heard("IsUserLikedGroupResponse(0, 200, 500, 7, 8, 0)"));

        FacebookOperations.facebookLike();
        // The page opened is the facebook.com URL built from id 500, not the page's link field.
        assertEquals("https://www.facebook.com/500", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void friendsFriendsWhoPlayAndListedUsers() throws Exception {
        login("100");
        FacebookOperations.getUserFriends("", 1, 2);
        FacebookOperations.getUserGameFriends("", 3, 4);
        FacebookOperations.getAnyUsersInfo("300,200", 5, 6);
        settle();
        // Friends keep their connection order, each given as id, name and picture.
        assertTrue(heard("GetUserFriendsResponse(0, , 1, 2, [200 Bob pic200; 300 Cy pic300])"));
        // Only Bob is listed, because Cy does not have the game installed.
        assertTrue(heard("GetUserGameFriendsResponse(0, , 3, 4, [200 Bob pic200])"));
        // Users come back in the order their ids were asked for, 300 before 200.
        assertTrue(heard("GetAnyUsersResponse(0, 300,200, 5, 6, [300 Cy pic300; 200 Bob pic200])"));
    }

    @Test
    public void appRequestsSentAreReceivedOnceThenDeleted() throws Exception {
        login("100");
        FacebookOperations.facebookInviteUsersInGame("200", "Come and play", 7, 8); // an app request without data
        FacebookOperations.facebookSendRequestToFriends("200", "Help me", "gift:5", false, 1, 2);
        FacebookOperations.facebookSendRequest("200,300", "Join me", "join:1", false, 3, 4);
        settle();
        // The leading 1 marks a sent request, followed by its data, the recipients and the two
        // ints.
        assertTrue(heard("SendRequestToFriends(1, gift:5, 200, 1, 2)"));
        assertTrue(heard("SendRequest(1, join:1, 200,300, 3, 4)"));

        // Bob logs in to receive the requests Ann sent him.
        login("200");
        FacebookOperations.receiveNotify(5, 6);
        engine("receiveNotify", 9, 10);
        settle();
        // Each request with data is reported with its sender 100 and its data, once per
        // receiveNotify call that found it.
        assertTrue(heard("RecieveNotify(0, 100, gift:5, 5, 6)"));
        assertTrue(heard("RecieveNotify(0, 100, join:1, 5, 6)"));
        assertTrue(heard("RecieveNotify(0, 100, join:1, 9, 10)"));

        Natives.record();
        // After being received the requests are deleted, so a third read hears nothing.
        FacebookOperations.receiveNotify(5, 6);
        settle();
        assertFalse(heardStart("RecieveNotify"));
    }

    @Test
    public void invite() throws Exception {
        login("100");
        FacebookOperations.facebookInviteUsersInGame("300", "Come and play", 1, 2);
        settle();
        // A sent invite reports 1 and the invited ids.
        assertTrue(heard("UsersInvited(1, 300, 1, 2)"));

        FacebookOperations.facebookInviteUsersInGame("", "Come and play", 3, 4); // the dialog closed: nothing sent
        engine("facebookInviteUsersInGame", "", "Come and play", 5, 6);
        settle();
        // A closed dialog reports 0 and null in both editions.
        assertTrue(heard("UsersInvited(0, null, 3, 4)"));
        assertTrue(heard("UsersInvited(0, null, 5, 6)"));
    }

    @Test
    public void feedPost() throws Exception {
        login("100");
        FacebookOperations.facebookPost("I won", 1, 2);
        settle();
        assertTrue(heard("Posted(1, 1, 2)"));
        // The post lands as the one object on 100's "feed" connection.
        assertEquals("I won", posted("100", "feed").getString("description"));
    }

    @Test
    public void achievementAndStory() throws Exception {
        login("100");
        FacebookOperations.postAchievement("http://example.com/achievement/1");
        FacebookOperations.postStory("toydefense", ":complete", Collections.singletonMap("level", "http://example.com/level/3"));
        settle();
        assertEquals("http://example.com/achievement/1", posted("100", "achievements").getString("achievement"));
        // The story's connection name is the namespace joined to the action,
        // "toydefense:complete".
        assertEquals("http://example.com/level/3", posted("100", "toydefense:complete").getString("level"));
    }

    @Test
    public void userScore() throws Exception {
        login("100");
        FacebookOperations.facebookSetUserScore("me", 1500, 1, 2);
        settle();
        assertTrue(heard("Posted(1, 1, 2)"));
        // The score is stored as the string "1500".
        assertEquals("1500", posted("100", "scores").getString("score"));
    }

    @Test
    public void postWhileLoggedOutLogsInInstead() throws Exception {
        FacebookOperations.facebookPost("I won", 3, 4);
        for (int i = 0; i < 3; i++) {
            answer(Activity.RESULT_OK, "100");
        }
        settle();
        // While logged out, posting starts a login reported with zeros instead of the caller's 3
        // and 4, and nothing is posted.
        assertTrue(heard("Login(0, 0)"));
        assertFalse(heardStart("Posted"));
    }

    @Test
    public void engineEditionLikeWhileLoggedOutLogsIn() throws Exception {
        engine("facebookLike");
        for (int i = 0; i < 3; i++) {
            answer(Activity.RESULT_OK, "100");
        }
        settle();
        // The engine edition of like also logs in first when there is no session.
        assertTrue(heard("Login(0, 0)"));
    }

    /** The one object posted to the connection name of id. */
    private static JSONObject posted(String id, String name) {
        // Exactly one object must be connected, otherwise the assertion fails before the lookup.
        List<String> ids = Graph.connection(id, name);
        assertEquals(1, ids.size());
        return Graph.objects.get(ids.get(0));
    }
}
