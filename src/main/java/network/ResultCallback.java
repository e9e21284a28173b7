/*
 * Applies a JSON API response in one of four ways chosen by kind, with target holding the object
 * to update. A null response, or one whose status isn't "success", is ignored. A JSONException
 * part-way is also swallowed, which can leave a list partly filled. Kind 0 attaches program
 * records to known channels, and 1 removes the holder's recording from its adapter. Kind 2 builds
 * a device list and posts it through the adapter's handler. Any other kind appends recordings to
 * an adapter, sets its limit and posts a screen update.
 */
package network;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ChannelLoader;
import app.epg.DispatchTask;
import app.epg.MyDevicesAdapter;
import app.epg.RecordingAdapter;
import app.model.Channel;
import app.model.DeviceRecord;
import app.model.RecordingItem;
import app.net.ResponseCallback;
import app.player2.ScreenUpdateTask;

public final class ResultCallback implements ResponseCallback {

    /**
     * Selects the branch in onResponse and so fixes the type target must have. A mismatch throws
     * ClassCastException, which this method doesn't catch.
     */
    public final int kind;
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // getString throws JSONException when "status" is missing. That lands in the empty
            // catch, so such a response is dropped like a failure.
            if (response == null || !"success".equals(response.getString("status"))) {
                return;
            }
            switch (kind) {
                case 0: {
                    ChannelLoader loader = (ChannelLoader) target;
                    JSONArray records = response.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        Channel channel = loader.getChannelById(record.getInt("channelId"));
                        // Records whose channel id the loader doesn't know are skipped rather than
                        // failing the batch.
                        if (channel != null) {
                            loader.parsePrograms(channel, record.getJSONArray("records"));
                        }
                    }
                    return;
                }
                case 1: {
                    RecordingAdapter.RecordingHolder holder = (RecordingAdapter.RecordingHolder) target;
                    RecordingAdapter adapter = holder.adapter.get();
                    // The status check is the only test here: a successful response removes the
                    // holder's recording and redraws the list without reading the body.
                    adapter.recordings.remove(holder.recording);
                    adapter.notifyDataSetChanged();
                    return;
                }
                case 2: {
                    MyDevicesAdapter adapter = (MyDevicesAdapter) target;
                    ArrayList<DeviceRecord> devices = new ArrayList<>();
                    JSONArray records = response.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        // Every field is required. A record missing any of them throws, aborts the
                        // loop and posts nothing, so even earlier records are lost.
                        devices.add(new DeviceRecord(record.getString("id"), record.getString("brand"), record.getString("model"),
                                record.getString("macAddress"), new Date(record.getLong("insertion")), record.getBoolean("hasHardwareAuthentication")));
                    }
                    // The list is not applied here. It is handed to the adapter's handler in a
                    // DispatchTask together with the response's "limit" and 0.
                    adapter.handler.post(new DispatchTask(response.getInt("limit"), 0, adapter, devices));
                    return;
                }
                default: {
                    // Any kind other than 0, 1 or 2 lands here, so target must then be a
                    // RecordingAdapter.LoadRecordingsThread.
                    RecordingAdapter adapter = ((RecordingAdapter.LoadRecordingsThread) target).adapter.get();
                    JSONArray records = response.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        Channel channel = adapter.host.host.channelLoader.getChannelById(record.getInt("channelId"));
                        if (channel != null) {
                            RecordingItem item = new RecordingItem(channel, record.getString("id"), record.getLong("start"), record.getLong("end"),
                                    record.getString("title"), record.getString("titleComplement"), record.getString("rating"), record.getString("iconUrl"));
                            item.position = record.getLong("position");
                            adapter.recordings.add(item);
                        }
                    }
                    // The server's "total", not the number of records added, becomes the limit.
                    // Adding 20 records from a response with total 40 gives limit 40 and 20
                    // recordings.
                    adapter.limit = response.getInt("total");
                    adapter.notifyDataSetChanged();
                    adapter.host.uiHandler.post(new ScreenUpdateTask(adapter.host, 11));
                }
            }
        } catch (JSONException e) {
        }
    }
}
