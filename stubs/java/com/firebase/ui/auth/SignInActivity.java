// Stand-in for FirebaseUI's sign-in screens (firebase-ui-auth cannot be resolved here; a sign-in
// service is not rebuilt): views built in code, an e-mail, a password and one button that signs
// in through the FirebaseAuth stand-in, or creates the account when the e-mail is unknown, then
// finishes with RESULT_OK. Back leaves it with RESULT_CANCELED. Declared in the app's manifest.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    static final String EXTRA_LOGO = "logo";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_TOS_URL = "tos_url";
    static final String EXTRA_PRIVACY_URL = "privacy_url";

    private EditText email;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            root.addView(logoView, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        }
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button button = new Button(this);
        button.setText("Sign in / create account");
        button.setOnClickListener(v -> signIn());
        root.addView(button);
        message = new TextView(this);
        root.addView(message);
        TextView links = new TextView(this);
        links.setText("Terms: " + getIntent().getStringExtra(EXTRA_TOS_URL)
                + "\nPrivacy: " + getIntent().getStringExtra(EXTRA_PRIVACY_URL));
        root.addView(links);
        setContentView(root);
    }

    private void signIn() {
        String emailText = email.getText().toString();
        String passwordText = password.getText().toString();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(emailText, passwordText)
                .continueWithTask(task -> task.isSuccessful()
                        || !FirebaseAuth.ERROR_USER_NOT_FOUND.equals(task.getException().getMessage())
                        ? task : auth.createUserWithEmailAndPassword(emailText, passwordText))
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // The result carries no data intent, unlike FirebaseUI, whose sign-in
                        // result intent holds an IdpResponse.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        message.setText(task.getException().getMessage());
                    }
                });
    }
}
