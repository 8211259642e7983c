package com.app.lorrera.utils;

import static org.junit.Assert.assertTrue;

import com.app.lorrera.TestBackend;
import com.app.lorrera.activity.GuideActivity;
import com.app.lorrera.presenter.PersonAccountPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The seeker's IM mute list: an HR marked "not interested" in the chat settings is muted, and
 * unmuted again when the mark is taken back.
 */
@RunWith(RobolectricTestRunner.class)
public class NimChatManagerTest {

    @Test
    public void notInterestedHrIsMutedUntilTakenBack() throws Exception {
        TestBackend.start();
        UserPreferences.setTokens(TestBackend.seekerLogin("13900000061").getString("token"));
        PersonAccountPresenter settings = new PersonAccountPresenter(Robolectric.buildActivity(GuideActivity.class).setup().get());
        NimChatManager nim = NimChatManager.getInstance();

        settings.setNotInterested("c201", true, null);
        assertTrue(TestBackend.waitFor(() -> nim.getMuteList().contains("c201")));

        settings.setNotInterested("c201", false, null);
        assertTrue(TestBackend.waitFor(() -> !nim.getMuteList().contains("c201")));
    }
}
