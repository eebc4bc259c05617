/*
 * Prefills a contact list with two references to one placeholder Contact whose sort letter is "↑",
 * so both entries share state.
 */
package app.message;

import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.fragment.ContactFragment;

import java.util.ArrayList;

public class HeaderContactList extends ArrayList<Contact> {

    public HeaderContactList(ContactFragment fragment) {
        Contact contact = new Contact();
        contact.setSortLetters("↑");
        add(contact);
        add(contact);
    }

}
