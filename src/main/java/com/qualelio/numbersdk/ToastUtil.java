/*
 * Shows a long toast pinned to the top of the screen, using a custom inflated layout whose text
 * view is set to the given message.
 */
package com.qualelio.numbersdk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    public static void create(String text, Context context) {
        Toast toast = new Toast(context);
        // The layout is inflated without a parent, and the view with id customToast inside it
        // becomes the toast's content.
        View contentToast = LayoutInflater.from(context).inflate(R.layout.phone_number_toast_layout, null);
        LinearLayout customToast = contentToast.findViewById(R.id.customToast);
        TextView customToastText = contentToast.findViewById(R.id.customToastText);
        customToastText.setText(text);
        toast.setView(customToast);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
