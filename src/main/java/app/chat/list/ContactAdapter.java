/*
 * Backs an alphabetically sectioned contact list whose first two rows are fixed entries, new
 * friends and group chat, followed by contact rows. getViewType marks those two positions as type
 * 1. bindItem fills them from the current session user and fills contact rows with nickname,
 * avatar and a divider. bindHeader labels each section from the first sort character, and
 * positionOfLetter maps an index letter to the first matching row so a side index can jump there.
 */
package app.chat.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.widget.index.header.adapter.SectionedAdapter;
import app.chat.client.view.contact.sort.LetterIndex;
import app.chat.callback.StickyHeaderListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import common.util.ApiClient;

public class ContactAdapter extends BaseRecyclerAdapter<Contact> implements SectionedAdapter<ItemViewHolder>, StickyHeaderListener {
   /**
    * Converts nicknames to pinyin so bindItem can compare the first letters of neighbouring
    * contacts.
    */
   public LetterIndex letterIndex = new LetterIndex();


   @Override
   public int getItemCount() {
      return super.getItemCount();
   }

    //获取联系人的首字母
   public long getSortCharAt(int position) {
      // Returns the first sort character widened to long; empty sort letters make charAt throw.
      return items.get(position).getSortLetters().charAt(0);
   }

   @Override
   public void bindHeader(RecyclerView.ViewHolder header, int position) {
      //此处的viewHolder就是createHeaderHolder返回的类型，将数据在界面上展示。
      ItemViewHolder itemViewHolder = (ItemViewHolder) header;
      String log = "onBindHeaderViewHolder: " + position;
      // The header layout's root view must be a TextView for this cast to hold.
      TextView headerTv = (TextView) itemViewHolder.rootView;
      headerTv.setVisibility(View.VISIBLE);
      // The two fixed rows get an empty label. '$' and '%' map to the group owner and system
      // administrator sections, and '↑' hides the header.
      String headerChar = position < 2 ? "" : String.valueOf(items.get(position).getSortLetters().charAt(0));

      if ("$".equals(headerChar))
         headerTv.setText("群主");
      else if ("%".equals(headerChar))
         headerTv.setText("系统管理员");
      else if (headerChar.equals("↑"))
         headerTv.setVisibility(View.GONE);
      else
         headerTv.setText(headerChar);
   }

   @Override
   public void bindItem(Contact o, ItemViewHolder holder, int position, int viewType) {
      Contact contact = o;
      holder.setVisibility2(R.id.tv_rednum, View.GONE);
      if (viewType == 1) {
         if (position == 0) {
            holder.setText2(R.id.item_contact_title, "新的朋友");
            holder.setImageResource2(R.id.cir_conv_avatar, R.mipmap.em_new_friends_icon);
            // The badge is hidden above for every row, so it reappears on the new-friends row only
            // while the user has unread notifications.
            if(UserSession.getCurrentUser().getUnReadNotify() > 0){
               holder.setVisibility2(R.id.tv_rednum, View.VISIBLE);
               holder.setText2(R.id.tv_rednum, "" + UserSession.getCurrentUser().getUnReadNotify());
            }
         } else if (position == 1) {
            holder.setVisibility2(R.id.avatar_container, View.VISIBLE);
            holder.setVisibility2(R.id.v_line, View.VISIBLE);
            holder.setVisibility2(R.id.info_container, View.VISIBLE);
            holder.setText2(R.id.item_contact_title, "群聊");
            holder.setImageResource2(R.id.cir_conv_avatar, R.mipmap.em_groups_icon);
            holder.setVisibility2(R.id.v_line, View.GONE);
         }
         // With privacy mode on, both fixed rows collapse their avatar, divider and info
         // containers, overriding the visibility set just above.
         if (!UserSession.getCurrentUser().getPrivacy_model_isopen()) {
            holder.setVisibility2(R.id.avatar_container, View.VISIBLE);
            holder.setVisibility2(R.id.v_line, View.VISIBLE);
            holder.setVisibility2(R.id.info_container, View.VISIBLE);
         } else {
            holder.setVisibility2(R.id.avatar_container, View.GONE);
            holder.setVisibility2(R.id.v_line, View.GONE);
            holder.setVisibility2(R.id.info_container, View.GONE);
         }
      } else {
         holder.setVisibility2(R.id.avatar_container, View.VISIBLE);
         holder.setVisibility2(R.id.v_line, View.VISIBLE);
         if (position == super.getItemCount() - 1) {
            holder.setVisibility2(R.id.v_line, View.GONE);
         } else {
            try {
               // The divider shows only when this contact's pinyin and the next one's start with
               // the same letter, e.g. "zhang" and "zhao" both give "z". An empty nickname makes
               // substring throw, and the catch hides the divider.
               String cur = letterIndex.toPinyin(contact.getFriend_nick()).substring(0, 1).toLowerCase();
               String next = letterIndex.toPinyin(getItem(position + 1).getFriend_nick()).substring(0, 1).toLowerCase();
               if (cur.equals(next)) {
                  holder.setVisibility2(R.id.v_line, View.VISIBLE);
               } else {
                  holder.setVisibility2(R.id.v_line, View.GONE);
               }
            } catch (Exception e) {
               holder.setVisibility2(R.id.v_line, View.GONE);
            }
         }
         holder.setText2(R.id.item_contact_title, contact.getFriend_nick());
         ApiClient.loadAvatar((ImageView) holder.findView(R.id.cir_conv_avatar), contact.getUser_avatar());
      }
   }

   @Override
   public int getViewType(Contact o, int position) {
      Contact contact = o;
      // Positions 0 and 1 are the fixed entries; getLayoutId returns one layout for both types.
      return position < 2 ? 1 : 0;
   }

   public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup) {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_header, viewGroup, false);
      return new ContactHeaderHolder(this, view);
   }

   public int positionOfLetter(char letter) {
      // Returns -1 when there is no data or no match. The sort letter is uppercased before
      // comparing, so callers pass an uppercase letter, e.g. 'B' finds the first contact sorted
      // under "b".
      if(getDataCount() == 0)
         return -1;
      for (int position = 0; position < super.getItemCount(); position++) {

         if (items.get(position).getSortLetters().toUpperCase().charAt(0) == letter) {
            return position;
         }
      }
      return -1;
   }

   @Override
   public int getLayoutId(int viewType) {
      return R.layout.item_contact;
   }


}
