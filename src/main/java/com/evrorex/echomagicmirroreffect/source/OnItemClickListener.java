/*
 * Callback contract with separate handlers for a tap and a long press on a list position.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
