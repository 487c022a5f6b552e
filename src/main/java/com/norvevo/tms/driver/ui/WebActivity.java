/*
 * Shows a titled web page: the title comes from the "title" intent extra, and only the two fixed
 * titles for the user agreement and the privacy policy load a page, each its own fixed address.
 * Any other title is shown over an empty web view, and without extras neither title nor page is
 * set. The back label acts like the system back key.
 */
package com.norvevo.tms.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvevo.tms.driver.R;

public class WebActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);

    WebView webView = findViewById(R.id.web_view);
    TextView tvBack = findViewById(R.id.tv_back);
    TextView tvTitle = findViewById(R.id.tv_title);

    Bundle extras = getIntent().getExtras();
    if (null != extras) {
      String title = extras.getString("title");
      tvTitle.setText(title);
      if (title.equals("示例科技用户协议")) {
        webView.loadUrl("https://www.xingtu-logistics.example/policy/protocol.html");
      }
      if(title.equals("示例科技隐私政策")) {
        webView.loadUrl("https://www.xingtu-logistics.example/policy/secret.html");
      }
    }
    tvBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });


  }
}
