/*
 * Collects sign-up details, checks the email and user name fields, and posts a form to a remote
 * endpoint with Ion. A click on the sign-up button starts everything: attemptSignup calls
 * validateInputs, disables the button so the form cannot be sent twice, and the Ion callback
 * either re-enables it through onSignupFailed or closes the screen. The button field is shared by
 * these methods, so onCreate must bind it before any of them runs.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.koushikdutta.ion.Ion;


import com.koushikdutta.async.future.FutureCallback;

import learn.all.anime.drawing.R;

public class SignupActivity extends AppCompatActivity {
  EditText userName, name, secondName, address, email, mobile, password, reEnterPassword;
  Button   signupButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Set before the layout is inflated, so the screen is held in portrait from the start.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_signup);

    userName = findViewById(R.id.user_name);
    name = findViewById(R.id.input_name);
    secondName = findViewById(R.id.input_second_name);
    address = findViewById(R.id.input_address);
    email = findViewById(R.id.input_email);
    mobile = findViewById(R.id.input_mobile);
    password = findViewById(R.id.input_password);
    reEnterPassword = findViewById(R.id.input_reEnterPassword);
    signupButton = findViewById(R.id.btn_signup);
    TextView loginLink = findViewById(R.id.link_login);

    signupButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        attemptSignup();
      }
    });
  }

  /**
   * Serves both a rejected form and a failed request. Re-enabling the button is what lets the user
   * try again after attemptSignup has disabled it.
   */
  public void onSignupFailed() {
    Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
    signupButton.setEnabled(true);
  }

  public void attemptSignup() {
    if (validateInputs() == false) {
      onSignupFailed();
      return;
    }
    // Disabled only after validation passes, so a rejected form leaves the button usable. It stays
    // off until the callback runs.
    signupButton.setEnabled(false);
    final String _name = name.getText().toString().trim();
    final String _secondName = secondName.getText().toString().trim();
    final String _userName = userName.getText().toString().trim();

    final String _address = address.getText().toString().trim();
    final String _email = email.getText().toString().trim();
    final String _mobile = mobile.getText().toString().trim();
    final String _password = password.getText().toString().trim();
    final String _reEnterPassword = reEnterPassword.getText().toString().trim();
    String fullName = _name + " " + _secondName;
    // Each value is a one-element list because setBodyParameters takes multi-valued form fields.
    // The user name is sent under the categoryRequest key.
    Map<String, List<String>> map = new HashMap<String, List<String>>();
    map.put("action", Arrays.asList("signup"    ));
    map.put("email", Arrays.asList(_email    ));
    map.put("categoryRequest",Arrays.asList(_userName));
    // The newsletter field is always sent: "1" when the verify checkbox is ticked and "0"
    // otherwise.
    boolean checked = ((CheckBox)findViewById(R.id.checkbox_verify)).isChecked();
    if (checked) {
      map.put("newsletter",Arrays.asList("1"));
    }else{
      map.put("newsletter",Arrays.asList("0"));
    }
    map.put("appname",Arrays.asList(getPackageName()));
    // Posts the form asynchronously, with a header whose value comes from a string resource. The
    // reply is parsed as JSON, and a parse failure reaches the callback as e, just like a network
    // error.
    Ion.with(this.getApplicationContext())
        .load("POST", "https://api.example/otherapps/videoFeeds/makeup_json.php")
        .setHeader("bolton",getString(R.string.colour))
        .setBodyParameters(map)
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
          // On an error the failure toast shows and the screen stays for another try. Otherwise
          // result is not read, and the screen closes.
          @Override
          public void onCompleted(Exception e, JsonObject result) {
            if (e != null) {
              onSignupFailed();
              return;
            }
            // Each UI step has its own try block, so a failure while re-enabling the button still
            // lets finish() run.
            try {
              signupButton.setEnabled(true);

            }catch (Exception ex){
              ex.printStackTrace();
            }
            try {
              SignupActivity.this.finish();
            }catch (Exception ex){
              ex.printStackTrace();
            }
          }
        });

  }


  /**
   * Runs both checks even after the first one fails, so each bad field gets its own error mark. A
   * field that passes has any earlier error cleared with setError(null).
   */
  public boolean validateInputs() {
    String _userName = userName.getText().toString().trim();
    String _name = name.getText().toString();
    String _secondName = secondName.getText().toString();
    String _address = address.getText().toString();
    String _email = email.getText().toString();
    String _mobile = mobile.getText().toString();
    String _password = password.getText().toString();
    String _reEnterPassword = reEnterPassword.getText().toString();

    boolean valid = true;

    if (_email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {
      email.setError("enter a valid email address");
      valid = false;
    } else {
      email.setError(null);
    }

    // The user name is trimmed before this check, so a value made only of spaces counts as empty.
    if (_userName.isEmpty()) {
      userName.setError("Cannot be empty");
      valid = false;
    } else {
      userName.setError(null);
    }


    return valid;
  }
}
