/*
 * Shows a notification's message, image and web link from intent extras, hiding each part whose
 * value is blank, and titles the toolbar with the app name. onCreate reads the extras, passes them
 * to renderForm and then sets up a close-style up button that behaves like back. The web link
 * button opens the link in any app that can view it. The open-app button forwards the app id and
 * version type to NotificationActionHandlerImpl.
 */
package com.solrafen.norranex.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norranex.forms.R;
import com.solrafen.norranex.imageloader.GlideApp;
import com.solrafen.norranex.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class NotificationViewActivity extends AppCompatActivity {
    
    /**
     * Each section is shown only when its string is not blank per StringUtils, so null, empty or
     * whitespace-only values hide it.
     */
    private void renderForm(String imgUrl, String msg, String webLink, long applicationId, String version_type) {
        boolean showNotification = StringUtils.isNotBlank(msg);
        TextView msgView = findViewById(R.id.msg_notification);
        msgView.setVisibility(showNotification? View.VISIBLE: View.GONE);
        if (showNotification) {
            msgView.setText(msg);
            msgView.setLinksClickable(true);
            // Linkify turns URLs, emails, phone numbers and map addresses in the text into
            // tappable links.
            Linkify.addLinks(msgView, Linkify.ALL);
        }

        boolean showImg = StringUtils.isNotBlank(imgUrl);
        ImageView img = findViewById(R.id.img_notification);
        img.setVisibility(showImg ? View.VISIBLE : View.GONE);
        if (showImg) {
            // Glide loads the image asynchronously, cropped to fill the view.
            GlideApp.with(this).asDrawable().centerCrop().load(imgUrl).into(img);
        }

        boolean showWebLink = StringUtils.isNotBlank(webLink);
        findViewById(R.id.web_link_group).setVisibility(showWebLink ? View.VISIBLE : View.GONE);
        if (showWebLink) {
            ((TextView) findViewById(R.id.url_web_link_notification)).setText(webLink);
            Button btnWebLink = findViewById(R.id.btn_web_link_notification);
            btnWebLink.setText(Utils.getLocalString("offersLinkText", "See more at"));
            btnWebLink.setOnClickListener(v -> openWebPage(webLink));
        }

        Button btnOpenApp = findViewById(R.id.btn_open_app_notification);
        // The layout may lack this button, so it is looked up and skipped when absent.
        if (btnOpenApp != null) {
            btnOpenApp.setText(Utils.getLocalString("openTheApp", "Open the app"));
            btnOpenApp.setOnClickListener(v -> new NotificationActionHandlerImpl().handle(this, applicationId, version_type));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_viewer);
        String img = "";
        String msg = "";
        String webLink = "";
        String title = "";
        long applicationId = 0L;
        String version_type = null;
        String notificationId = "";

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is rendered, so the views keep their layout defaults and the
        // title stays empty.
        if (bundle != null) {
            img = bundle.getString("image_url", "");
            msg = bundle.getString("message", "");
            webLink = bundle.getString("web_link", "");
            title = bundle.getString("app_name", "");
            applicationId = bundle.getLong("app_id", 0L);
            // No default here, so version_type may stay null; it is only forwarded to the handler.
            version_type = bundle.getString("version_type");
            notificationId = bundle.getString("notificationId", "");

            renderForm(img, msg, webLink, applicationId, version_type);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24_dp);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back and closes the screen.
        onBackPressed();
        return true;
    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // resolveActivity returns null when no installed app handles the URI, and then the tap is
        // ignored instead of startActivity throwing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
