/*
 * Holds the inflated section header view; the passed adapter is not stored.
 */
package app.chat.list;

import android.view.View;

import app.ui.ItemViewHolder;

public class ContactHeaderHolder extends ItemViewHolder {

   public ContactHeaderHolder(ContactAdapter contactAdapter, View itemView) {
      super(itemView);
   }
}
