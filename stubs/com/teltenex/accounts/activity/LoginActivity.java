// Stand-in for the accounts library's login screen (the sign-in service can't be had here): a plain
// screen that takes an account name and logs it in on this device through account.AccountManager,
// which stores it and sends the login broadcast. It answers RESULT_OK once logged in. It grants no VIP.
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import account.AccountManager;
import account.UserAccount;

public class LoginActivity extends Activity {

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setHint("账号");
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(nameEdit);
        layout.addView(login);
        setContentView(layout);
    }

    private void login() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }
        UserAccount account = new UserAccount();
        account.setUserId(name);
        account.setAccountName(name);
        account.setAccessToken(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
        new AccountManager(this).login(account);
        setResult(RESULT_OK);
        finish();
    }
}
