/*
 * Runs the device's sign-in lifecycle against a web service. A background AuthThread loops over
 * the shared AuthState and, depending on it, runs a chain of server calls, waits, polls a pending
 * registration request or refreshes the session on a timer. The static steps (update check, token
 * verification, MAC linking, registration) either return a result or throw AuthException, so the
 * loop stops at the first step that settles the state or backs off and retries. Successful
 * responses flow into applyAuthResponse, which stores deviceId and token, updates partner branding
 * and account fields, and moves the state to ACTIVE or INACTIVE. Each state change made here holds
 * the lock on the authThread reference and then calls notify, which is what wakes the loop from
 * its waits.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import br.com.globallive.oletv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppHelpers;

import app.content.BackgroundTask;
import app.content.ChannelLoader;
import app.content.ChannelLoadTask;
import app.content.SettingsStore;
import app.content.UnreadCounter;

import app.dispatch.IndexedTask;
import app.dispatch.KeyedTask;

import config.StringTable;

import app.player.PlayerHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class Authenticator {

    /**
     * These are compared against the normalized form the constructor builds: twelve hex characters
     * with no separators, so a colon-separated or lowercase value would not match until it is
     * cleaned up.
     */
    public static final List<String> INVALID_MACS = Arrays.asList("000000000000", "020000000000");

    /**
     * AuthThread groups these states: INITIAL and ERROR run the authentication chain, UPDATING,
     * LOADING, STOPPED and SUSPEND park the thread until notified, WAITING polls the registration
     * request every 10 seconds, and ACTIVE and INACTIVE refresh the session.
     */
    public enum AuthState {
        INITIAL,
        UPDATING,
        ERROR,
        WAITING,
        LOADING,
        ACTIVE,
        INACTIVE,
        STOPPED,
        SUSPEND
    }

    /**
     * Set in applyAuthResponse through valueOf on the server's "ui" string, so that string must
     * match a constant name exactly.
     */
    public enum UiMode {
        BASIC,
        ADVANCED
    }

    /**
     * Signals an aborted request, a null response, a refused status or unparsable JSON; AuthThread
     * catches it and waits 3 seconds before the next pass.
     */
    public static final class AuthException extends Exception {
        public AuthException() {
        }

        public AuthException(String message) {
            super(message);
        }
    }

    /**
     * Single loop that drives authentication for one Authenticator; every wait uses the owner's
     * authThread reference as its monitor, so any notify on that reference cuts the current wait
     * short.
     */
    public static final class AuthThread extends Thread {

        public final Authenticator owner;
        public boolean running;

        public AuthThread(final Authenticator owner) {
            super("AuthenticationThread");
            this.owner = owner;
            running = true;
        }

        @Override
        public void run() {
            while (running) {
                // The state is read again on every pass, so a change made by another caller takes
                // effect as soon as the current wait or request returns.
                switch (owner.state) {
                    case INITIAL:
                    case ERROR:
                        try {
                            // The chain stops at the first step that returns true: an update was
                            // started, the stored token was accepted, or the MAC address was
                            // linked; otherwise a new registration is requested. Each of those
                            // outcomes moves the state out of INITIAL and ERROR, so the next pass
                            // takes another branch.
                            if (!Authenticator.checkForUpdate(owner)) {
                                if (!Authenticator.verifyToken(owner)) {
                                    if (!Authenticator.linkMacAddress(owner)) {
                                        Authenticator.register(owner);
                                    }
                                }
                            }
                        } catch (AuthException e) {
                            // A 3 second back-off; a state change from another thread notifies and
                            // ends it early.
                            synchronized (owner.authThread) {
                                try {
                                    owner.authThread.wait(3000);
                                } catch (final InterruptedException ignore) {
                                }
                            }
                        }
                        break;
                    case UPDATING:
                    case LOADING:
                    case STOPPED:
                    case SUSPEND:
                        // No timeout here: the thread stays parked until a notify on authThread,
                        // after which it re-reads the state and parks again if nothing changed.
                        synchronized (owner.authThread) {
                            try {
                                owner.authThread.wait();
                            } catch (final InterruptedException ignore) {
                            }
                        }
                        break;
                    case WAITING:
                        synchronized (owner.authThread) {
                            try {
                                // Waits up to 10 seconds between polls; a notify, for example from
                                // wakeAuthThread, triggers the poll at once, and the running check
                                // skips it once running has been cleared.
                                owner.authThread.wait(10000);
                            } catch (final InterruptedException ignore) {
                            }
                        }
                        if (running) {
                            pollRequestStatus(owner);
                        }
                        break;
                    case ACTIVE:
                    case INACTIVE:
                        try {
                            // After a good refresh the thread sleeps 900000 ms, which is 15
                            // minutes, before refreshing again. When the refresh returns false,
                            // the state has been reset to INITIAL and the loop goes straight back
                            // to the authentication chain. A refused refresh throws and backs off
                            // for 3 seconds.
                            if (Authenticator.refreshSession(owner)) {
                                synchronized (owner.authThread) {
                                    try {
                                        owner.authThread.wait(900000);
                                    } catch (final InterruptedException ignore) {
                                    }
                                }
                            }
                        } catch (AuthException e) {
                            synchronized (owner.authThread) {
                                try {
                                    owner.authThread.wait(3000);
                                } catch (final InterruptedException ignore) {
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Requests a pairing hash once and shows it, then polls every 3 seconds with that hash until
     * the server answers code 300 (confirmed) or 400 (declined), or until stopHashPoll clears
     * polling. If the hash cannot be obtained, an error is shown and the thread ends without
     * polling.
     */
    public static final class HashPollThread extends Thread {

        public final Authenticator owner;
        public boolean polling;
        public String hash;

        public HashPollThread(final Authenticator owner) {
            this.owner = owner;
            polling = true;
        }

        @Override
        public void run() {
            // Set on any failure to obtain the hash, so the polling loop below is skipped
            // entirely.
            boolean error = false;
            final ApiClient.Request request = owner.app.session.new Request(StringTable.get(17));
            final JSONObject response = request.execute();
            if (response != null) {
                try {
                    if ("success".equals(response.getString("status"))) {
                        // Only a success status with code 200 carries a hash; a success with any
                        // other code is reported as no devices available, and every other failure
                        // is reported as a loading error.
                        if (response.getInt("code") == 200) {
                            hash = response.getJSONObject("data").getString("hash");
                            owner.app.showPairingHash(hash);
                        } else {
                            owner.app.showPairingError(R.string.no_devices_available);
                            error = true;
                        }
                    } else {
                        owner.app.showPairingError(R.string.loading_error);
                        error = true;
                    }
                } catch (JSONException e) {
                    owner.app.showPairingError(R.string.loading_error);
                    error = true;
                }
            } else {
                owner.app.showPairingError(R.string.loading_error);
                error = true;
            }
            if (!error) {
                // The wait comes first, so the first status request goes out 3 seconds after the
                // hash is shown. stopHashPoll notifies this thread object to end the wait early,
                // and the polling check then skips the request.
                do {
                    try {
                        synchronized (this) {
                            wait(3000);
                        }
                    } catch (InterruptedException ignored) {
                    }
                    if (polling) {
                        final ApiClient session = owner.app.session;
                        ApiClient.Request statusRequest = AppHelpers.newRequest(session, session, StringTable.get(18));
                        statusRequest.putString("hash", hash);
                        final JSONObject statusResponse = statusRequest.execute();
                        // Null responses, other codes and JSON errors are ignored, and the loop
                        // simply polls again.
                        if (statusResponse != null) {
                            try {
                                if ("success".equals(statusResponse.getString("status"))) {
                                    if (statusResponse.getInt("code") == 300) {
                                        polling = false;
                                        owner.app.onPairingConfirmed(hash);
                                    } else if (statusResponse.getInt("code") == 400) {
                                        polling = false;
                                        owner.app.onPairingDeclined(hash);
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                } while (polling);
            }
        }
    }

    /**
     * The authThread reference is also the monitor for all state changes and waits; hashPollThread
     * is the lock stopHashPoll takes while clearing the current poller.
     */
    public final AtomicReference<AuthThread> authThread = new AtomicReference<>();
    public final AtomicReference<HashPollThread> hashPollThread = new AtomicReference<>();
    public final PlayerHostActivity app;
    public final SettingsStore prefs;
    public final String macAddress;
    public final String versionPrefix;
    public final long versionCode;
    public final String versionName;
    public final String deviceBrand;
    public final String deviceModel;
    public final String cpuSerialNumber;
    /**
     * Written by register and read by pollRequestStatus while the state is WAITING.
     */
    public String requestId;
    /**
     * Both update fields are written by checkForUpdate and applyAuthResponse before they call
     * startUpdate, which acts only when updateUrl is non-null.
     */
    public boolean forceUpdate;
    public String updateUrl;
    public UiMode uiMode = UiMode.ADVANCED;
    public String channelsHash;
    public int messageLogId;
    public boolean showAccountInfo;
    public String accountName;
    public String username;
    /**
     * -1 means no optional update has been offered yet; otherwise it holds the time of the last
     * offer, compared against a 7200000 ms (two hour) window.
     */
    public long lastUpdateCheck = -1;
    public boolean hasHardwareAuth;
    /**
     * Null until startAuthentication first sets INITIAL.
     */
    public AuthState state;

    public Authenticator(final PlayerHostActivity activity) {
        app = activity;
        prefs = activity.settingsStore;

        PackageInfo pInfo;
        try {
            PackageManager manager = activity.getPackageManager();
            pInfo = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pInfo = null;
        }
        if (pInfo != null) {
            // Takes the first three characters of versionName, e.g. "2.5.1" becomes "2.5", which
            // is sent as releaseId; this requires versionName to have at least three characters.
            versionPrefix = pInfo.versionName.substring(0, 3);
            // getLongVersionCode is only available from API 28; older devices read the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }
            versionName = pInfo.versionName;
        } else {
            // Without package info the requests still go out, with empty version strings and a
            // code of 0.
            versionPrefix = "";
            versionCode = 0;
            versionName = "";
        }

        deviceBrand = Build.BRAND;
        deviceModel = Build.MODEL;
        String serialNumber = "";
        try {
            // Matches a line such as "Serial\t: 1a2b3c" in any case and captures the value; the
            // first matching line wins, and the serial stays empty when no line matches or the
            // file cannot be opened.
            final Pattern pattern = Pattern.compile("^\\s*serial\\s*:\\s*(\\S+)\\s*$", Pattern.CASE_INSENSITIVE);
            final Scanner scanner = new Scanner(new File("/proc/cpuinfo"));
            while (scanner.hasNextLine()) {
                final Matcher m = pattern.matcher(scanner.nextLine());
                if (m.find()) {
                    serialNumber = m.group(1);
                    break;
                }
            }
            scanner.close();
        } catch (FileNotFoundException e) {
        }
        cpuSerialNumber = serialNumber;
        // Prefer the wired interface's hardware address, then fall back to the Wi-Fi one
        String macAddr = null;
        try {
            byte[] macBytes = null;
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface != null) {
                macBytes = networkInterface.getHardwareAddress();
            }
            // Each byte becomes two uppercase hex digits with no separators, so a six-byte address
            // yields the 12 characters the checks below expect.
            if (macBytes != null && macBytes.length > 0) {
                final StringBuilder sb = new StringBuilder();
                for (byte mac : macBytes) {
                    sb.append(String.format("%02X", mac));
                }
                macAddr = sb.toString();
            }
            // Falls back to the Wi-Fi connection info when the interface address is missing, has
            // the wrong length or is a placeholder. Non-hex characters are stripped, e.g.
            // "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" and then "AABBCCDDEEFF"; the placeholder
            // check runs before uppercasing, which works because both placeholders are all digits.
            if (macAddr == null || macAddr.length() != 12 || INVALID_MACS.contains(macAddr)) {
                final WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                macAddr = wifiManager.getConnectionInfo().getMacAddress();
                if (macAddr != null) {
                    macAddr = macAddr.replaceAll("[^0-9a-fA-F]", "");
                    if (macAddr.length() != 12 || INVALID_MACS.contains(macAddr)) {
                        macAddr = null;
                    } else {
                        macAddr = macAddr.toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure leaves macAddress null, which makes linkMacAddress return false at once
            // and getFormattedMac return an empty string.
            macAddr = null;
        }
        macAddress = macAddr;
        // The signing certificate digest is computed but its result is not used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo.getApkContentsSigners().length == 1) {
                    final MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(packageInfo.signingInfo.getApkContentsSigners()[0].toByteArray());
                    Base64.encodeToString(md.digest(), Base64.DEFAULT);
                }
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException | NoSuchFieldError e) {
            }
        }
    }

    /**
     * Splits the address into three groups of four, e.g. "AABBCCDDEEFF" becomes "AABB.CCDD.EEFF".
     * The constructor only keeps a non-null address of exactly 12 characters, so the substrings
     * cannot run past the end.
     */
    public String getFormattedMac() {
        final String mac = macAddress;
        if (mac != null) {
            final StringBuilder sb = new StringBuilder(16);
            sb.append(mac.substring(0, 4));
            sb.append(".").append(mac.substring(4, 8));
            sb.append(".").append(mac.substring(8, 12));
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Both credentials live in the "Authentication" section of SettingsStore and are null until a
     * server response stores them.
     */
    public String getDeviceId() {
        return prefs.getString("Authentication", "deviceId", null);
    }

    public String getToken() {
        return prefs.getString("Authentication", "token", null);
    }

    /**
     * Step 1 of token verification. With no stored deviceId it returns false without a request. A
     * 401 status returns false and is checked before aborted. Success stores the new token and
     * returns true. Error 300 waits 5 seconds and runs the whole check again, error 400 returns
     * false, and any other outcome, including a null response, throws.
     */
    public boolean checkSession() throws AuthException {
        if (getDeviceId() == null)
            return false;

        final ApiClient.Request request = app.session.new Request(StringTable.get(12));
        request.putInt(1, "step");
        request.putString("token", getToken());
        final JSONObject response = request.execute();
        if (request.statusCode == 401) {
            return false;
        } else if (request.aborted) {
            throw new AuthException();
        } else if (response != null) {
            try {
                if ("success".equals(response.getString("status"))) {
                    prefs.putString("Authentication", "token", response.getJSONObject("data").getString("token"));
                    return true;
                } else if ("error".equals(response.getString("status"))) {
                    if (response.getInt("errorCode") == 300) {
                        // The 5 second wait uses the shared monitor, so a state-change notify can
                        // end it early.
                        synchronized (authThread) {
                            try {
                                authThread.wait(5000);
                            } catch (final InterruptedException ignore) {
                            }
                        }
                        return checkSession();
                    } else if (response.getInt("errorCode") == 400) {
                        return false;
                    }
                }
            } catch (final JSONException e) {
                throw new AuthException(e.getMessage());
            }
        }
        throw new AuthException();
    }

    /**
     * Asks the server for a new registration request. On success it keeps requestId and moves to
     * WAITING, where the thread polls it. A non-success status throws AuthException, so the thread
     * backs off before it runs the chain again.
     */
    public static void register(final Authenticator authenticator) throws AuthException {
        final ApiClient session = authenticator.app.session;
        ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(10));
        request.putString("releaseId", authenticator.versionPrefix);
        request.putLong(authenticator.versionCode, "versionCode");
        request.putInt(Build.VERSION.SDK_INT, "apiLevel");
        request.putString("macAddress", authenticator.macAddress);
        request.putString("cpuSerialNumber", authenticator.cpuSerialNumber);
        request.putString("deviceBrand", authenticator.deviceBrand);
        request.putString("deviceModel", authenticator.deviceModel);
        final JSONObject response = request.execute();
        if (response == null) {
            throw new AuthException("Web service response is null");
        } else {
            try {
                if ("success".equals(response.getString("status"))) {
                    // requestId is stored before the switch to WAITING because that branch polls
                    // with it.
                    authenticator.requestId = response.getJSONObject("data").getString("requestId");
                    synchronized (authenticator.authThread) {
                        authenticator.setState(AuthState.WAITING);
                        authenticator.authThread.notify();
                    }
                } else {
                    throw new AuthException("Registration was refused");
                }
            } catch (JSONException e) {
                throw new AuthException(e.getMessage());
            }
        }
    }

    /**
     * Code 200 means the request was approved: the app is told, then applyAuthResponse stores the
     * credentials and sets ACTIVE or INACTIVE. Code 401 sets STOPPED, which parks the thread until
     * startAuthentication resets it to INITIAL. Any other code, a null response or bad JSON leaves
     * the state WAITING, so the thread polls again after 10 seconds.
     */
    public static void pollRequestStatus(final Authenticator authenticator) {
        final ApiClient session = authenticator.app.session;
        ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(11));
        request.putString("requestId", authenticator.requestId);
        final JSONObject response = request.execute();
        if (response != null) {
            try {
                if ("success".equals(response.getString("status"))) {
                    if (response.getInt("code") == 200) {
                        authenticator.app.onDeviceLinked();
                        authenticator.applyAuthResponse(response.getJSONObject("data"));
                    } else if (response.getInt("code") == 401) {
                        synchronized (authenticator.authThread) {
                            authenticator.setState(AuthState.STOPPED);
                            authenticator.authThread.notify();
                        }
                    }
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * Returns true only when the account data was applied. A success status with a code other than
     * 200 drops the stored deviceId, clears the partner logo and restarts from INITIAL. A
     * non-success status throws AuthException, so the thread backs off before refreshing again.
     */
    public static boolean refreshSession(final Authenticator authenticator) throws AuthException {
        final ApiClient session = authenticator.app.session;
        final ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(13));
        request.putString("releaseId", authenticator.versionPrefix);
        request.putLong(authenticator.versionCode, "versionCode");
        request.putInt(Build.VERSION.SDK_INT, "apiLevel");
        final JSONObject response = request.execute();
        // The aborted check comes first, so an aborted request throws without a message even if it
        // returned a body.
        if (request.aborted) {
            throw new AuthException();
        } else if (response == null) {
            throw new AuthException("Web service response is null");
        } else {
            try {
                if ("success".equals(response.getString("status"))) {
                    if (response.getInt("code") == 200) {
                        authenticator.applyAuthResponse(response.getJSONObject("data"));
                        return true;
                    } else {
                        // With deviceId cleared, checkSession returns false on the next pass, so
                        // the chain falls through to MAC linking or registration.
                        authenticator.prefs.putString("Authentication", "deviceId", null);
                        authenticator.updatePartnerLogo("");
                        synchronized (authenticator.authThread) {
                            authenticator.setState(AuthState.INITIAL);
                            authenticator.authThread.notify();
                        }
                    }
                } else {
                    throw new AuthException("Session refresh was refused");
                }
            } catch (JSONException e) {
                throw new AuthException(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Returns true only when the server reports an update that is forced or falls outside the two
     * hour window, and then startUpdate parks the thread in UPDATING. For example, with
     * lastUpdateCheck one hour ago and an optional update, the condition fails and the chain
     * continues. A non-success status returns false instead of throwing, and this method never
     * writes lastUpdateCheck.
     */
    public static boolean checkForUpdate(final Authenticator authenticator) throws AuthException {
        final ApiClient session = authenticator.app.session;
        final ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(5));
        request.putString("releaseId", authenticator.versionPrefix);
        request.putLong(authenticator.versionCode, "versionCode");
        request.putString("macAddress", authenticator.macAddress);
        final JSONObject response = request.execute();
        if (request.aborted) {
            throw new AuthException();
        } else if (response == null) {
            throw new AuthException("Web service response is null");
        } else {
            try {
                if ("success".equals(response.getString("status"))) {
                    final JSONObject data = response.getJSONObject("data");
                    if (data.getBoolean("update")) {
                        // Optional updates are offered at most once every two hours
                        if (data.getBoolean("forceUpdate") || authenticator.lastUpdateCheck == -1 || System.currentTimeMillis() - authenticator.lastUpdateCheck > 7200000) {
                            authenticator.forceUpdate = data.getBoolean("forceUpdate");
                            authenticator.updateUrl = data.getString("packageURL");
                            authenticator.startUpdate();
                            return true;
                        }
                    }
                }
            } catch (final JSONException e) {
                throw new AuthException(e.getMessage());
            }
        }
        return false;
    }

    /**
     * checkSession first confirms the device and swaps in a fresh token (step 1); step 2 then
     * sends that token with version details, and a success applies the account data. A null or
     * non-success response returns false rather than throwing, so the chain moves on to MAC
     * linking.
     */
    public static boolean verifyToken(final Authenticator authenticator) throws AuthException {
        boolean success = false;
        if (authenticator.checkSession()) {
            ApiClient.Request request = authenticator.app.session.new Request(StringTable.get(12));
            request.putInt(2, "step");
            request.putString("token", authenticator.getToken());
            request.putString("releaseId", authenticator.versionPrefix);
            request.putLong(authenticator.versionCode, "versionCode");
            request.putInt(Build.VERSION.SDK_INT, "apiLevel");
            final JSONObject response = request.execute();
            if (request.aborted) {
                throw new AuthException();
            } else {
                try {
                    if (response != null && "success".equals(response.getString("status"))) {
                        authenticator.applyAuthResponse(response.getJSONObject("data"));
                        success = true;
                    }
                } catch (JSONException e) {
                    throw new AuthException(e.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Without a usable MAC address this returns false at once and the chain goes on to register. A
     * non-success status also returns false, while aborted and null responses throw.
     */
    public static boolean linkMacAddress(final Authenticator authenticator) throws AuthException {
        if (authenticator.macAddress == null) {
            return false;
        }
        final ApiClient session = authenticator.app.session;
        ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(8));
        request.putString("releaseId", authenticator.versionPrefix);
        request.putLong(authenticator.versionCode, "versionCode");
        request.putInt(Build.VERSION.SDK_INT, "apiLevel");
        request.putString("macAddress", authenticator.macAddress);
        request.putString("cpuSerialNumber", authenticator.cpuSerialNumber);
        request.putString("deviceBrand", authenticator.deviceBrand);
        request.putString("deviceModel", authenticator.deviceModel);
        final JSONObject response = request.execute();
        if (request.aborted) {
            throw new AuthException();
        }
        if (response == null) {
            throw new AuthException("Web service response is null");
        }
        try {
            if ("success".equals(response.getString("status"))) {
                authenticator.app.onDeviceLinked();
                authenticator.applyAuthResponse(response.getJSONObject("data"));
                return true;
            }
        } catch (JSONException e) {
            throw new AuthException(e.getMessage());
        }
        return false;
    }

    /**
     * Unlike the chain steps, the response is not read here: request.send hands it to a
     * RecordsResultHandler built with this instance.
     */
    public void login(final String username, final String password) {
        final ApiClient session = app.session;
        final ApiClient.Request request = AppHelpers.newRequest(session, session, StringTable.get(9));
        request.putString("releaseId", versionPrefix);
        request.putLong(versionCode, "versionCode");
        request.putInt(Build.VERSION.SDK_INT, "apiLevel");
        request.putString("macAddress", macAddress);
        request.putString("cpuSerialNumber", cpuSerialNumber);
        request.putString("deviceBrand", deviceBrand);
        request.putString("deviceModel", deviceModel);
        request.putString("username", username);
        request.putString("password", password);
        final RecordsResultHandler handler = new RecordsResultHandler(this, 0);
        request.send(handler);
    }

    /**
     * Acts only when the app enables partner logos. A null or "null" hash counts as empty, and
     * nothing happens when it equals the stored hash. A non-empty new hash starts a BackgroundTask
     * thread with the target file; an empty one deletes the file and stores "" only when the
     * deletion succeeds, or when there was no file, so a failed delete is retried on the next
     * call.
     */
    public void updatePartnerLogo(String partnerLogoHash) {
        if (app.isPartnerLogoEnabled()) {
            if (partnerLogoHash == null || partnerLogoHash.equals("null"))
                partnerLogoHash = "";
            if (!partnerLogoHash.equals(prefs.getString("Authentication", "partnerLogoHash", null))) {
                final File partnerLogoFile = new File(app.getFilesDir(), "partner_logo.png");
                if (!partnerLogoHash.isEmpty()) {
                    final Thread thread = new Thread(new BackgroundTask(this, partnerLogoHash, partnerLogoFile, 2), "PartnerLogoThread");
                    thread.start();
                } else if (!partnerLogoFile.exists() || partnerLogoFile.delete()) {
                    prefs.putString("Authentication", "partnerLogoHash", "");
                    app.onPartnerLogoChanged();
                }
            }
        }
    }

    /**
     * deviceId and token are stored first, so they persist even when an update below returns
     * early. A missing "update" field reads as false. With an optional update while the state is
     * not ACTIVE, for example LOADING during the first sign-in, startUpdate runs and branding and
     * state are skipped. While ACTIVE and outside the two hour window, lastUpdateCheck becomes now
     * and the app is only told an update is available.
     */
    public void applyAuthResponse(final JSONObject data) throws JSONException {
        if (data.has("deviceId")) {
            String deviceId = data.getString("deviceId");
            prefs.putString("Authentication", "deviceId", deviceId);
        }
        if (data.has("token")) {
            String token = data.getString("token");
            prefs.putString("Authentication", "token", token);
        }
        if (data.optBoolean("update")) {
            if (data.getBoolean("forceUpdate") || lastUpdateCheck == -1 || System.currentTimeMillis() - lastUpdateCheck > 7200000) {
                forceUpdate = data.getBoolean("forceUpdate");
                updateUrl = data.getString("packageURL");
                if (forceUpdate || !AuthState.ACTIVE.equals(state)) {
                    startUpdate();
                    return;
                } else if (lastUpdateCheck == -1 || System.currentTimeMillis() - lastUpdateCheck > 7200000) {
                    lastUpdateCheck = System.currentTimeMillis();
                    app.onUpdateAvailable();
                }
            }
        }
        // getString throws JSONException when a field is absent, which every caller in this class
        // turns into an AuthException.
        updatePartnerLogo(data.getString("partnerLogoHash"));
        String backgroundHash = data.getString("partnerBackgroundHash");
        // Same rules as the partner logo, except the background downloads through a
        // PartnerBackgroundTask thread and only runs when backgrounds are enabled.
        if (app.isPartnerBackgroundEnabled()) {
            if (backgroundHash == null || backgroundHash.isEmpty() || backgroundHash.equals("null"))
                backgroundHash = "";
            if (!backgroundHash.equals(prefs.getString("Authentication", "partnerBackgroundHash", null))) {
                final File partnerBackgroundFile = new File(app.getFilesDir(), "partner_background.png");
                if (!backgroundHash.isEmpty()) {
                    final Thread thread = new Thread(new PartnerBackgroundTask(this, backgroundHash, partnerBackgroundFile), "PartnerBackgroundThread");
                    thread.start();
                } else if (!partnerBackgroundFile.exists() || partnerBackgroundFile.delete()) {
                    prefs.putString("Authentication", "partnerBackgroundHash", "");
                    app.onPartnerBackgroundChanged();
                }
            }
        }
        // The text colour is stored directly rather than downloaded, and the app is told only when
        // it differs from the stored value.
        String partnerTextColor = data.getString("partnerTextColor");
        if (partnerTextColor == null || partnerTextColor.equals("null"))
            partnerTextColor = "";
        if (!partnerTextColor.equals(prefs.getString("Authentication", "partnerTextColor", null))) {
            prefs.putString("Authentication", "partnerTextColor", partnerTextColor);
            app.onPartnerTextColorChanged();
        }

        // An accountName of "null" keeps the previous value; for username, an empty string is also
        // ignored.
        String account = data.getString("accountName");
        if (account != null && !account.equals("null"))
            accountName = account;
        String user = data.getString("username");
        if (user != null && !user.equals("null") && !user.isEmpty())
            username = user;
        data.optBoolean("hasVodCatalogs", false);
        channelsHash = data.getString("channelsHash");
        messageLogId = data.getInt("messageLogId");
        showAccountInfo = data.getBoolean("showAccountInfo");
        hasHardwareAuth = data.getBoolean("hasHardwareAuthentication");
        AppHelpers.setIdentity(data.getString("identity"));
        uiMode = UiMode.valueOf(data.getString("ui"));
        app.onAccountDataChanged();
        // Posted to the app's handler rather than run on the calling thread, which is usually
        // AuthThread.
        app.handler.post(new KeyedTask(app, 4, uiMode));
        app.setBanner(accountName, showAccountInfo);
        synchronized (authThread) {
            // accountStatus chooses ACTIVE or INACTIVE. setState turns ACTIVE into LOADING unless
            // the state is already ACTIVE or LOADING, and the notify wakes the loop to act on the
            // result.
            if (data.getBoolean("accountStatus")) {
                setState(AuthState.ACTIVE);
            } else {
                setState(AuthState.INACTIVE);
            }
            authThread.notify();
        }
        if (data.getBoolean("showIdleMessage")) {
            // Runs after the state change, using suspendModeIdleTime from the same response.
            app.scheduleIdleMessage(data.getInt("suspendModeIdleTime"));
        }
    }

    /**
     * ACTIVE is redirected to LOADING unless the current state is ACTIVE or LOADING, so the first
     * sign-in goes through LOADING. Example: INITIAL to ACTIVE becomes LOADING, which stops the
     * refresher, reports the state and starts a ChannelLoadTask with true. A later activate() from
     * LOADING reaches ACTIVE and starts the ChannelLoadTask with false, the IndexedTask and the
     * refresher.
     */
    public void setState(AuthState state) {
        // ACTIVE is reached through LOADING unless already ACTIVE or LOADING
        if (AuthState.ACTIVE.equals(state) && !AuthState.ACTIVE.equals(this.state) && !AuthState.LOADING.equals(this.state)) {
            state = AuthState.LOADING;
        }
        // This runs on every ACTIVE request, including a repeat while already ACTIVE, as each 15
        // minute refresh produces, so channels and the unread count reload even when the state
        // does not change.
        if (state == AuthState.ACTIVE) {
            final ChannelLoader loader = app.channelLoader;
            new Thread(new ChannelLoadTask(loader, channelsHash, false)).start();
            final UnreadCounter counter = app.unreadCounter;
            new Thread(new IndexedTask(messageLogId, 1, counter)).start();
        }
        // Repeating any other state does nothing. A null current state counts as a change, so the
        // first call always stores and reports its state.
        if (!state.equals(this.state)) {
            this.state = state;
            if (state == AuthState.ACTIVE) {
                final ChannelLoader loader = app.channelLoader;
                // The refresher is created only when none exists, inside a lock on its reference,
                // so repeated ACTIVE transitions cannot start a second one.
                synchronized (loader.refresher) {
                    if (loader.refresher.get() == null) {
                        loader.refresher.set(new ChannelLoader.ChannelRefresher(loader));
                        loader.refresher.get().start();
                    }
                }
            } else {
                app.channelLoader.stopRefresher();
            }
            app.setAuthState(state);
            if (AuthState.LOADING.equals(state)) {
                final ChannelLoader loader = app.channelLoader;
                new Thread(new ChannelLoadTask(loader, channelsHash, true)).start();
            }
        }
    }

    /**
     * Resets to INITIAL only from null, STOPPED or SUSPEND; any other state is kept. The thread is
     * created on the first call, and later calls just notify the existing one.
     */
    public void startAuthentication() {
        getDeviceId();
        synchronized (authThread) {
            if (state == null || AuthState.STOPPED.equals(state) || AuthState.SUSPEND.equals(state)) {
                setState(AuthState.INITIAL);
            }
            if (authThread.get() == null) {
                authThread.set(new AuthThread(this));
                authThread.get().start();
            } else {
                authThread.notify();
            }
        }
    }

    /**
     * Clears polling before notifying the thread object HashPollThread waits on, so it wakes,
     * skips the request and leaves its loop; the reference is then dropped so a new poller can be
     * stored.
     */
    public void stopHashPoll() {
        synchronized (hashPollThread) {
            if (hashPollThread.get() != null) {
                hashPollThread.get().polling = false;
                synchronized (hashPollThread.get()) {
                    hashPollThread.get().notify();
                }
                hashPollThread.set(null);
            }
        }
    }

    public void reset() {
        wakeAuthThread();
    }

    /**
     * A notify with no state change makes the loop re-read the state: WAITING polls at once,
     * ACTIVE and INACTIVE refresh early, and the parked states simply park again.
     */
    public void wakeAuthThread() {
        synchronized (authThread) {
            authThread.notify();
        }
    }

    /**
     * Completes the LOADING step only when a thread exists; setState then loads channels and
     * starts the refresher, and the notify wakes the parked loop, which now sees ACTIVE and
     * refreshes the session.
     */
    public void activate() {
        synchronized (authThread) {
            if (authThread.get() != null && AuthState.LOADING.equals(state)) {
                setState(AuthState.ACTIVE);
                authThread.notify();
            }
        }
    }

    /**
     * Unconditional: any state becomes INACTIVE, which stops the channel refresher if the state
     * changed, and the loop moves on to periodic refreshes.
     */
    public void deactivate() {
        synchronized (authThread) {
            setState(AuthState.INACTIVE);
            authThread.notify();
        }
    }

    /**
     * Sets UPDATING, which parks the loop, before calling the app outside the lock; with no
     * updateUrl nothing happens at all.
     */
    public void startUpdate() {
        if (updateUrl != null) {
            synchronized (authThread) {
                setState(AuthState.UPDATING);
                authThread.notify();
            }
            app.onUpdateRequired();
        }
    }

    /**
     * SUSPEND parks the loop until startAuthentication moves it back to INITIAL.
     */
    public void suspend() {
        synchronized (authThread) {
            setState(AuthState.SUSPEND);
            authThread.notify();
        }
    }
}
