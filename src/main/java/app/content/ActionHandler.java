/*
 * Sends program actions for a player fragment. open() posts the program's channel id and start
 * time to the endpoint in StringTable entry 29 and routes the reply to a CallbackDispatcher with
 * code 2. step() hands the program and direction to a BackgroundTask with code 1 on its own
 * thread. A null program makes open() do nothing.
 */
package app.content;

import android.os.Handler;

import app.auth.ApiClient;
import app.model.Program;
import app.player.CallbackDispatcher;
import app.player2.PlayerFragment;

import config.StringTable;

public final class ActionHandler {

    public final Handler handler;
    public PlayerFragment listener;

    public ActionHandler(PlayerFragment fragment) {
        this.listener = fragment;
        this.handler = fragment.handler;
    }

    public final void open(Program program) {
        if (program != null) {
            ApiClient.Request request = listener.host.session.new Request(StringTable.get(29));
            request.putInt(program.channel.id, "channelId");
            request.putLong(program.start, "start");
            request.send(new CallbackDispatcher(this, 2, program));
        }
    }

    public final void step(Program program, String direction) {
        new Thread(new BackgroundTask(this, program, direction, 1)).start();
    }
}
