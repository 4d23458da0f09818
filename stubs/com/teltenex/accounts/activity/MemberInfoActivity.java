// Stand-in for the accounts library's member-info screen (the sign-in service can't be had here): a
// plain screen that shows the logged-in account, saves a new nickname, or logs out, through
// account.AccountManager. It answers RESULT_OK when it changed something.
package com.teltenex.accounts.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.AccountManager;
import account.UserAccount;

public class MemberInfoActivity extends Activity {

    private AccountManager accountManager;
    private EditText nickEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = new AccountManager(this);
        UserAccount account = accountManager.getUserAccount();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(account.getAccountName());
        nickEdit = new EditText(this);
        nickEdit.setHint("昵称");
        nickEdit.setText(account.getNickName());
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount changed = accountManager.getUserAccount();
                changed.setNickName(nickEdit.getText().toString().trim());
                accountManager.saveUserAccount(changed);
                setResult(RESULT_OK);
                finish();
            }
        });
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountManager.logout();
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(name);
        layout.addView(nickEdit);
        layout.addView(save);
        layout.addView(logout);
        setContentView(layout);
    }
}
