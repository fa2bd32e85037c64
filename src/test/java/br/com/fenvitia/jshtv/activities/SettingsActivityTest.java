/*
 * Robolectric tests that drive the settings screen with remote keys and clicks, then check its
 * visible texts, its dialogs and the default shared preferences. Before each test, enterSettings
 * stores an expiry, passes the home checks through Host and clicks the settings button, so every
 * test starts with the focus on the settings menu, and the number of DPAD_DOWN presses picks the
 * entry. The adult-block tests share the PIN dialog that unlockWith opens and read its error state
 * through dialogError. Several tests reopen the home with openHomeOn to see there what a setting
 * changed.
 */
package br.com.fenvitia.jshtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.fenvitia.jshtv.Host;
import br.com.fenvitia.jshtv.R;
import br.com.fenvitia.jshtv.utils.VodResumeHelper;
import p001a.p002b.iptvplayerbase.Model.xtream.Stream;
import p001a.p002b.iptvplayerbase.PlayerIptv;
import p001a.p002b.iptvplayerbase.Utils.NetworkUtils;

/**
 * The settings screen, opened from the home's Configurações button behind the checks: account
 * data, the adult block and its PIN, the PIN change, servers, update and clearing what was watched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SettingsActivityTest {

    /**
     * Class rule: the resource from Host.standInServer is set up once before the first test of the
     * class and torn down after the last, so all tests share it.
     */
    @ClassRule
    public static final ExternalResource SERVER = Host.standInServer();

    private Host host;
    private SharedPreferences prefs;

    @Before
    public void enterSettings() throws Exception {
        host = new Host();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The login step stores the account's exp_date (epoch seconds); 2026-01-01 12:00 UTC.
        prefs.edit().putString("expire_date", "1767268800").apply();
        // The home must be reached first, since the settings button is clicked on it; the
        // half-second run lets the settings activity start before the instanceof check.
        assertTrue(host.enterBehindChecks());
        host.activity().findViewById(R.id.btn_settings).performClick();
        host.run(500);
        assertTrue(host.activity() instanceof SettingsActivity);
    }

    /**
     * Sends each named key in turn through Host.press, so a test can give a whole key sequence in
     * one call.
     */
    private void press(String... names) throws InterruptedException {
        for (String name : names) {
            host.press(name);
        }
    }

    /**
     * The PIN dialog the switch opens, with the PIN typed and its button clicked.
     */
    private Dialog unlockWith(String... digits) throws InterruptedException {
        // Clicking the switch while the block is on opens the PIN dialog; the 300 ms run lets it
        // show before getLatestDialog picks it up.
        host.activity().findViewById(R.id.switch_block_adult).performClick();
        host.run(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(digits);
        // The dialog is returned after the click, so the caller can check whether it closed (PIN
        // accepted) or shows its error text (PIN refused).
        dialog.findViewById(R.id.btn_unlock_content).performClick();
        return dialog;
    }

    /**
     * A refused PIN is detected by text_success_dialog becoming VISIBLE; the tests use that view
     * as the dialog's error flag, whatever its id says.
     */
    private boolean dialogError(Dialog dialog) {
        return dialog.findViewById(R.id.text_success_dialog).getVisibility() == View.VISIBLE;
    }

    /**
     * Relaunches the home and focuses one menu tile; the 1.5 s run lets that tile's fragment load
     * before a test reads its texts or clicks its tiles.
     */
    private void openHomeOn(int menuTile) throws InterruptedException {
        host.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(1000);
        host.activity().findViewById(menuTile).requestFocus();
        host.run(1500);
    }

    @Test
    public void accountDataShowsStoredExpiryAndDeviceId() throws Exception {
        // One DOWN from the initial focus selects the account-data entry, whose panel title is
        // read from R.id.title.
        press("DPAD_DOWN");
        assertEquals("Dados da conta", ((TextView) host.activity().findViewById(R.id.title)).getText().toString());
        // The expiry line is the epoch seconds stored in enterSettings, shown as day/month/year.
        assertTrue(host.texts().contains("Cliente vencido em: 01/01/2026"));
        // The expected device ID is computed by the same NetworkUtils call, so the test holds on
        // any device.
        assertTrue(host.texts().contains("ID do dispositivo: " + NetworkUtils.getPreferredIdentifierFormatted(host.activity())));
    }

    @Test
    public void blockAdultsAsksPinThenAdultCategoryShowsInLiveListAndBrowser() throws Exception {
        // RIGHT then OK reaches the block switch; parental starts on, so OK opens the PIN dialog
        // instead of turning the block off.
        press("DPAD_RIGHT", "DPAD_CENTER");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 1234 is refused: the dialog stays open with its error and parental stays true; the
        // getBoolean default of true means a missing key also counts as blocked.
        press("1", "2", "3", "4", "DPAD_CENTER");
        assertTrue(dialogError(dialog));
        assertTrue(prefs.getBoolean("parental", true));

        // 0000 is accepted, the dialog closes, and both stores, the preference and
        // PlayerIptv.isBlockedAdult, now report the block off.
        press("0", "0", "0", "0", "DPAD_CENTER");
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("parental", true));
        assertFalse(PlayerIptv.isBlockedAdult(host.activity()));

        // The effect shows outside settings: the live list on the home and the browser behind the
        // movies tile2 both list the adult category.
        openHomeOn(R.id.menu_tv_box);
        assertTrue(host.runUntil("Adultos +18", 5000));
        openHomeOn(R.id.menu_movies_box);
        host.activity().findViewById(R.id.tile2).performClick();
        host.run(3000);
        assertTrue(host.activity() instanceof StreamBrowserActivity);
        assertTrue(host.texts().contains("Adultos +18"));
    }

    @Test
    public void changePasswordRefusesWrongCurrentThenOnlyTheNewPinUnlocks() throws Exception {
        // Two DOWNs and OK open the PIN change form with the focus on its first box; the eight
        // digits fill the current PIN and then the new one.
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        assertTrue(host.activity().findViewById(R.id.passChar1).hasFocus());
        // 9999 as the current PIN is refused with 1234 as the new one.
        press("9", "9", "9", "9", "1", "2", "3", "4", "DPAD_CENTER");
        assertTrue(host.texts().contains("Senha atual incorreta"));

        // Only the current PIN was cleared: the new one is still typed in.
        press("0", "0", "0", "0", "DPAD_DOWN", "DPAD_CENTER");
        // After 0000 is typed as the current PIN, DOWN and OK submit it with the kept 1234, which
        // is saved under parentalControlPassword.
        assertTrue(host.texts().contains("Senha alterada com sucesso"));
        assertEquals("1234", prefs.getString("parentalControlPassword", null));

        // The old 0000 now fails in the unlock dialog and 1234 passes, so the switch reads the
        // changed PIN.
        Dialog dialog = unlockWith("0", "0", "0", "0");
        assertTrue(dialogError(dialog));
        press("1", "2", "3", "4", "DPAD_CENTER");
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("parental", true));
    }

    @Test
    public void serversSaysThePanelRefused() throws Exception {
        // Three DOWNs select the servers entry; runUntil waits up to 3 s because the panel's
        // answer comes from a request.
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(host.runUntil("Painel: Nenhuma lista liberada para este aparelho.", 3000));
        // The server in use stays listed as connected.
        assertTrue(host.texts().contains("Status: Conectado"));
    }

    @Test
    public void updateAppShowsCurrentVersion() throws Exception {
        // Four DOWNs select the update entry; with no available version known, the screen shows --
        // in its place.
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        assertTrue(host.texts().contains("Versão atual: 1.0"));
        assertTrue(host.texts().contains("Versão disponível: --"));
    }

    @Test
    public void clearWatchedEmptiesContinueWatching() throws Exception {
        // What the movie player stores after ten minutes of a film: the home offers to resume it.
        VodResumeHelper.saveVodProgress(host.activity(), new Stream("Fuga pelo Sertão", 202, null, "mp4"), 600000, 5400000);
        // The movies tile on the home offers continue watching only while a resume entry exists.
        openHomeOn(R.id.menu_movies_box);
        assertTrue(host.texts().contains("Continuar assistindo"));

        host.activity().findViewById(R.id.btn_settings).performClick();
        host.run(500);
        // From the home's settings button the focus starts on the first entry again; five DOWNs
        // reach the clear-watched entry and OK asks for confirmation.
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the saved progress in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(VodResumeHelper.hasVodResume(host.activity()));

        // OK reopens the confirmation, and accepting it clears the entries for stream 202; the 200
        // ms run lets the removal finish before the keys are checked.
        press("DPAD_CENTER");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(200);
        assertFalse(prefs.contains("time_202") || prefs.contains("watched_202"));
        // The home reopened afterwards no longer offers to resume.
        openHomeOn(R.id.menu_movies_box);
        assertFalse(host.texts().contains("Continuar assistindo"));
    }

    @Test
    public void pinRules() throws Exception {
        // Fewer than four digits is refused by the dialog and by the change.
        Dialog dialog = unlockWith("0", "0", "0");
        // Three digits leave the dialog open with its error and the block on.
        assertTrue(dialogError(dialog));
        assertTrue(prefs.getBoolean("parental", true));
        // The dialog is dismissed by hand so that the change form can be reached with keys.
        dialog.dismiss();
        press("DPAD_DOWN", "DPAD_DOWN", "DPAD_CENTER", "0", "0", "0");
        host.activity().findViewById(R.id.btn_change_password).performClick();
        // Three digits in the current-PIN box followed by the change button give the invalid-PIN
        // message.
        assertTrue(host.texts().contains("Senha inválida"));

        // After one right PIN, the switch toggles back without asking, in both stores.
        dialog = unlockWith("0", "0", "0", "0");
        assertFalse(PlayerIptv.isBlockedAdult(host.activity()));
        // This second click toggles without a new dialog: the latest dialog is still the closed
        // one from unlockWith.
        host.activity().findViewById(R.id.switch_block_adult).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
        // The getBoolean default is false here, so only a stored true passes and the block really
        // turned back on.
        assertTrue(prefs.getBoolean("parental", false));
        assertTrue(PlayerIptv.isBlockedAdult(host.activity()));
    }
}
