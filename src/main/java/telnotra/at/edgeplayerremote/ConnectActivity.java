package telnotra.at.edgeplayerremote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import telnotra.at.edgeplayerremote.core.ConnectionUtility;

/**
 * Launcher: lists the players found on the network and connects to the chosen one with the
 * password.
 */
public class ConnectActivity extends AppCompatActivity
{
    private ConnectionUtility mConnectionUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        ImageButton refreshButton = findViewById(R.id.btn_refresh);
        mConnectionUtility = new ConnectionUtility(this, refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectionUtility.getIPAddresses();
            }
        });
        findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });

        mConnectionUtility.getIPAddresses();
    }

    /**
     * Starts the remote screen for the chosen player. Items read "ip (name)"; the placeholder items
     * have no address and connect to nothing.
     */
    private void connect()
    {
        String item = String.valueOf(((Spinner) findViewById(R.id.spinner_ip)).getSelectedItem());
        int end = item.indexOf(" (");
        if (end < 0)
            return;

        mConnectionUtility.abortScan();
        Intent intent = new Intent(this, RemoteActivity.class);
        intent.putExtra(RemoteActivity.EXTRA_IP, item.substring(0, end));
        intent.putExtra(RemoteActivity.EXTRA_PASSWORD, ((EditText) findViewById(R.id.txt_password)).getText().toString());
        startActivity(intent);
    }
}
