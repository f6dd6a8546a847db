/*
 * Shows the location spinner, the connection state and a connect button. Locations load on a
 * worker thread and are applied on the UI thread, and each chosen location is saved as the last
 * one. While the activity is resumed, a main-looper handler re-reads the service's state every
 * half second. A click disconnects, does nothing, or asks for VPN consent and then connects,
 * depending on the current state.
 */
package com.lanvinor.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinor.vpn.openvpn.AndroidOpenvpnService;

import java.util.List;

import kotlin.Unit;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final int VPN_CONSENT = 1;
    private static final long STATE_REFRESH_MILLIS = 500;

    /**
     * Bound to the main looper, so refreshState runs on the UI thread and may touch stateText.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Spinner locations;
    private TextView stateText;

    private final Runnable refreshState = new Runnable() {
        @Override
        public void run() {
            showState();
            // The runnable reposts itself, so the loop runs until onPause removes it.
            handler.postDelayed(this, STATE_REFRESH_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(new DrawableProvider().getBackgroundDrawable());
        locations = findViewById(R.id.locations);
        stateText = findViewById(R.id.state);
        findViewById(R.id.connect).setOnClickListener(v -> onConnectClicked());
        locations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the Strings from showLocations, so the cast holds.
                LocationRepository.LocationCompanion.saveLastLocation(MainActivity.this, (String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        try {
            viewpagerendicator.init(this);
        } catch (RuntimeException e) {
            // The ad's package check failed; only the ad is skipped.
            Log.e(TAG, "Ad not shown: " + e);
        }
        loadLocations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the polling loop; without the removal in onPause, it would keep running and keep
        // the activity referenced.
        handler.post(refreshState);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(refreshState);
        super.onPause();
    }

    private void loadLocations() {
        // The repository call can reach the server, so it runs on its own thread; only
        // showLocations touches views, and it runs through runOnUiThread.
        new Thread(() -> {
            // Each time the repository fires this callback, one more full load starts and the
            // spinner is refilled; LocationRepositoryTest shows it firing once when a list first
            // comes from the server.
            List<String> list = LocationRepository.LocationCompanion.getCachedLocations(this, () -> {
                loadLocations();
                return Unit.INSTANCE;
            });
            runOnUiThread(() -> showLocations(list));
        }).start();
    }

    private void showLocations(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locations.setAdapter(adapter);
        // indexOf gives -1 when the saved location is no longer listed, and the spinner then keeps
        // its first item.
        int selected = list.indexOf(LocationRepository.LocationCompanion.getLastLocation(this));
        if (selected >= 0) {
            locations.setSelection(selected);
        }
    }

    private static AndroidOpenvpnService.ConnectionState currentState() {
        AndroidOpenvpnService service = AndroidOpenvpnService.getInstance();
        // With no running service the state counts as Disconnected, so the first click takes the
        // connect branch.
        return service == null ? AndroidOpenvpnService.ConnectionState.Disconnected : service.getState();
    }

    private void onConnectClicked() {
        // Connected (1) sends the disconnect action and Disconnecting (2) does nothing;
        // Disconnected and Connecting both fall to default, which starts a connect.
        switch (ConnectClickCases.BY_STATE[currentState().ordinal()]) {
            case 1:
                startService(new Intent(this, AndroidOpenvpnService.class).setAction("DISCONNECT_VPN_ACTION"));
                break;
            case 2:
                break;
            default:
                // prepare returns null once consent has been given; otherwise the system dialog is
                // shown and the connect waits for onActivityResult.
                Intent consent = VpnService.prepare(this);
                if (consent != null) {
                    startActivityForResult(consent, VPN_CONSENT);
                } else {
                    VpnConnector.INSTANCE.connect(this);
                }
        }
        // Refreshes at once instead of waiting up to STATE_REFRESH_MILLIS for the polling loop.
        showState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused dialog returns a result other than RESULT_OK, which leaves the VPN
        // unconnected.
        if (requestCode == VPN_CONSENT && resultCode == RESULT_OK) {
            VpnConnector.INSTANCE.connect(this);
        }
    }

    private void showState() {
        int text;
        // Disconnected is 1, Connected is 2 and Connecting is 3; Disconnecting has no entry, so
        // its 0 falls to default.
        switch (StateTextCases.BY_STATE[currentState().ordinal()]) {
            case 1:
                text = R.string.state_disconnected;
                break;
            case 2:
                text = R.string.state_connected;
                break;
            case 3:
                text = R.string.state_connecting;
                break;
            default:
                text = R.string.state_disconnecting;
        }
        stateText.setText(text);
    }
}
