/*
 * Runs one of four jobs chosen by taskType, reading its three untyped fields differently for each
 * job. The jobs are: applying a server log of message events to the local message store, stepping
 * an EPG program forward or backward and posting the result to a handler, downloading the partner
 * logo to a file, and updating the player UI after a host switch. Each case casts input, target
 * and output to the types it expects, so a task built with the wrong objects for its type fails
 * with ClassCastException when run. Network and JSON failures are swallowed and the job just ends.
 */
package app.content;

import android.view.View;

import br.com.globallive.oletv.R;

import config.StringTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.auth.ApiClient;
import app.auth.Authenticator;
import app.epg.RadioChannelAdapter;
import app.player.PlayerHostActivity;
import app.player2.EpgFragment;
import app.player2.PlayerFragment;
import app.model.Channel;
import app.model.Message;
import app.model.PlayerHost;
import app.model.Program;
import app.model.SynopsisItem;
import app.tasks.SwitchTask;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the job in run; any value other than 0 to 3 makes run do nothing.
     */
    public final int taskType;
    /**
     * Meaning depends on taskType; for type 2, for example, input is the Authenticator, target the
     * new logo hash and output the destination File.
     */
    public final Object input;
    public final Object target;
    public final Object output;

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                // Type 0: input is the UnreadCounter, target the server response, and output a
                // flag the caller reads to learn whether any record was processed.
                UnreadCounter counter = (UnreadCounter) this.input;
                JSONObject response = (JSONObject) this.target;
                AtomicBoolean changed = (AtomicBoolean) this.output;
                // A null response ends the job without touching the flag.
                if (response != null) {
                    try {
                        // Any status other than success drops the whole response.
                        if (!"success".equals(response.getString("status"))) {
                            return;
                        }
                        JSONArray records = response.getJSONArray("records");
                        // Records are applied in array order. A JSONException on any record stops
                        // the loop, but records already applied keep their effects and their saved
                        // log id.
                        for (int index = 0; index < records.length(); index++) {
                            JSONObject item = records.getJSONObject(index);
                            int logId = item.getInt("logId");
                            String messageId = item.getString("messageId");
                            String action = item.getString("action");
                            long occurrence = item.getLong("occurrence");
                            PlayerHostActivity context = counter.context;
                            // DELIVERED fetches the full message from the API and builds a local
                            // Message from the fetched record and the event time. If the fetch
                            // fails, nothing is inserted, but the log id is still saved below.
                            if ("DELIVERED".equals(action)) {
                                ApiClient apiClient = context.session;
                                String path = StringTable.get(22);
                                ApiClient.Request request = apiClient.new Request(path);
                                request.putString("messageId", messageId);
                                JSONObject result = request.execute();
                                if (result != null && "success".equals(result.getString("status"))) {
                                    JSONObject messageRecord = result.getJSONObject("record");
                                    Message message = new Message(occurrence, 0L, messageRecord.getString("id"),
                                            messageRecord.getString("title"), messageRecord.getString("content"));
                                    context.databaseHelper.getMessageDao().insert(message);
                                }
                            } else if ("READ".equals(action)) {
                                Message message = context.databaseHelper.getMessageDao().findById(messageId);
                                if (message != null) {
                                    message.read = occurrence;
                                    context.databaseHelper.getMessageDao().update(message);
                                }
                            } else if ("DELETED".equals(action)) {
                                Message message = context.databaseHelper.getMessageDao().findById(messageId);
                                if (message != null) {
                                    context.databaseHelper.getMessageDao().delete(message);
                                }
                            }
                            // The log id is saved after every record, including unknown actions,
                            // so the stored position advances one record at a time. The flag is
                            // set even when nothing changed locally.
                            counter.settings.putString("MessageLoader", "messageLogId", Integer.toString(logId));
                            changed.set(true);
                        }
                    } catch (JSONException e) {
                    }
                }
                return;
            }
            case 1: {
                // Type 1: input is the handler owner, target the current program and output the
                // direction string.
                ActionHandler actionHandler = (ActionHandler) this.input;
                Program program = (Program) this.target;
                String direction = (String) this.output;
                // Any direction other than next or previous keeps the same program and reposts it.
                if ("next".equals(direction)) {
                    program = program.getNext();
                } else if ("previous".equals(direction)) {
                    // Generated programs that lie in the future get a synthetic one-hour slot
                    // ending at their own start time, instead of following the previous link.
                    if (program.generated) {
                        long now = System.currentTimeMillis();
                        long start = program.start;
                        // Example: a generated program starting at 21:00 while it is now 20:30
                        // becomes a program from 20:00 to 21:00 with the same channel, title and
                        // rating and an empty second text.
                        if (start > now) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(start);
                            Calendar slotStart = (Calendar) calendar.clone();
                            slotStart.add(Calendar.HOUR, -1);
                            program = new Program(program.channel, slotStart.getTimeInMillis(), calendar.getTimeInMillis(), program.title, "", program.rating, true);
                        } else {
                            // A generated program that has already started follows the normal
                            // previous link.
                            program = program.previous;
                        }
                    } else {
                        program = program.previous;
                    }
                }
                // Stepping past either end of the schedule yields null, and then nothing is
                // posted.
                if (program != null) {
                    // The SynopsisItem gets the program's times, title and rating, with empty
                    // strings for all its other text fields.
                    SynopsisItem synopsisItem = new SynopsisItem(program, program.start, program.end, program.title, "", program.rating, "", "", "", "", "", "", "");
                    // The switch itself happens on the handler's thread, as a SwitchTask of type
                    // 3.
                    actionHandler.handler.post(new SwitchTask(actionHandler, 3, synopsisItem));
                }
                return;
            }
            case 2: {
                // Type 2: input is the Authenticator, target the hash of the new logo and output
                // the file to write.
                Authenticator authenticator = (Authenticator) this.input;
                String logoHash = (String) this.target;
                File logoFile = (File) this.output;
                try {
                    URL url = new URL(StringTable.baseUrl() + StringTable.get(6));
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // The request carries a fixed header plus the device id and session token
                    // taken from the authenticator.
                    httpURLConnection.setRequestProperty(StringTable.get(1), StringTable.defaultHeader());
                    httpURLConnection.setRequestProperty(StringTable.get(2), authenticator.getDeviceId());
                    httpURLConnection.setRequestProperty(StringTable.get(3), authenticator.getToken());
                    // Connecting times out after 5 s and reading after 10 s; a timeout surfaces as
                    // IOException and ends the job.
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(10000);
                    url.toString();
                    httpURLConnection.getResponseCode();
                    // Only HTTP 200 writes the file; any other code returns with the file and the
                    // stored hash unchanged.
                    if (httpURLConnection.getResponseCode() == 200) {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        // The file is overwritten from the start and filled in 8192-byte chunks
                        // until read returns -1.
                        FileOutputStream stream = new FileOutputStream(logoFile);
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = inputStream.read(buffer, 0, 8192);
                            if (read == -1) {
                                break;
                            }
                            stream.write(buffer, 0, read);
                        }
                        inputStream.close();
                        stream.flush();
                        stream.close();
                        // The hash is stored only after the copy completes and the file is closed.
                        // An IOException during the download therefore leaves the previous hash in
                        // place, and the app is not notified.
                        authenticator.prefs.putString("Authentication", "partnerLogoHash", logoHash);
                        authenticator.app.onPartnerLogoChanged();
                        return;
                    }
                } catch (IOException e) {
                }
                return;
            }
            case 3: {
                // Type 3: input is the PlayerFragment, target the host being left and output the
                // host being entered. It touches views, so it must run on the main thread.
                PlayerFragment playerFragment = (PlayerFragment) this.input;
                PlayerHost oldHost = (PlayerHost) this.target;
                PlayerHost newHost = (PlayerHost) this.output;
                // Clears the switching state for the old host, then marks the new one.
                playerFragment.channelSwitching = false;
                playerFragment.removeParentalPane();
                playerFragment.mediaMessage.setVisibility(View.GONE);
                // Only a radio old host needs cleanup in the EPG radio list; a null or non-radio
                // old host skips it.
                if (oldHost != null && oldHost.isRadio()) {
                    EpgFragment epgFragment = (EpgFragment) playerFragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                    if (epgFragment != null) {
                        Channel channel = (Channel) oldHost;
                        RadioChannelAdapter radioChannelAdapter = epgFragment.radioAdapter;
                        // While holding the monitor of the holders map it iterates, the adapter
                        // loses its focused channel and is flagged to show its progress bar.
                        synchronized (radioChannelAdapter.holdersByPosition) {
                            radioChannelAdapter.focusedChannel = null;
                            radioChannelAdapter.showProgressBar = true;
                            for (RadioChannelAdapter.ChannelViewHolder channelViewHolder : radioChannelAdapter.holdersByPosition.values()) {
                                // Each row is read as six child views tagged with ChannelTag; a
                                // row with fewer children or another tag type throws. Only cells
                                // showing the old channel have their status cleared.
                                for (int position = 0; position < 6; position++) {
                                    View view = channelViewHolder.row.getChildAt(position);
                                    if (channel.equals(((RadioChannelAdapter.ChannelTag) view.getTag()).channel)) {
                                        RadioChannelAdapter.clearStatus(view);
                                    }
                                }
                            }
                        }
                    }
                }
                // A null new host leaves the UI with only the resets above.
                if (newHost != null) {
                    if (newHost.isRadio()) {
                        EpgFragment epgFragment = (EpgFragment) playerFragment.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
                        if (epgFragment != null) {
                            // Radio hosts show loading inside the EPG radio list instead of the
                            // buffering indicator.
                            epgFragment.showRadioLoading((Channel) newHost);
                        }
                    } else {
                        playerFragment.bufferingIndicator.setVisibility(View.VISIBLE);
                        // Only visible Channel hosts are remembered as lastChannel under Setup;
                        // hidden channels and other host types are not saved.
                        if (newHost instanceof Channel && !newHost.isHidden()) {
                            String channelCode = ((Channel) newHost).number;
                            playerFragment.settings.putString("Setup", "lastChannel", channelCode);
                        }
                        // The channel banner is shown only while the buttons pane is gone.
                        if (playerFragment.buttonsPane.getVisibility() == View.GONE) {
                            playerFragment.showChannelBanner(true);
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Argument order differs from field order: the job type comes last.
     */
    public BackgroundTask(Object input, Object target, Object output, int taskType) {
        this.taskType = taskType;
        this.input = input;
        this.target = target;
        this.output = output;
    }
}
