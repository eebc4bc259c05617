/*
 * Renders a private-mode chat list in which getViewType maps each message to one of six view
 * types: 0 tip, 1 remote-destroy notice, 2/3 sent/received text, and 4/5 sent/received file.
 * getLayoutId maps each type to a layout, and bindItem fills the row. Text rows show a placeholder
 * and post decryption work to ChatHelper's workHandler until the message is flagged decrypted.
 * Received file rows with no URL post a FileLoadTask that looks the file up by code and rewrites
 * the stored message. Every row then gets a circular avatar and a conditional timestamp when its
 * layout has those views.
 */
package app.chat.list;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;
import com.google.gson.Gson;

import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import common.util.ApiClient;
import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

import java.util.HashMap;
import java.util.TreeMap;

public class ChatMessageAdapter extends BaseRecyclerAdapter<Message> {

	/**
	 * Fills in a file message's metadata from the server by its code, editing and saving the same
	 * Message instance the adapter holds.
	 */
	public class FileLoadTask implements Runnable {
		public final Message message;

		public FileLoadTask(Message message) {
			this.message = message;
		}

		@Override
		public void run() {
			try {
				String log = "LoadingRunable run() called" + message.getFileMsgBody().getCode();
				String url = message.getFileMsgBody().getFile_url();
				// 已有完整地址时无需再查询
				if (url != null && url.startsWith("http")) {
					return;
				}
				// The lookup is keyed only by the file code.
				TreeMap<String, String> params = new TreeMap<>();
				params.put("code", message.getFileMsgBody().getCode());
				url = "http://api.example:9012/UploadFile/GetUploadFile";
				ApiClient.get(url, params, new HttpCallback() {
					@Override
					public void onSuccess(Object o) {
						String s = (String) o;
						String log = "onSuccess() called with: s = [" + s + "]";
						try {
							JSONObject jsonObject1 = JSON.parseObject(s);
							// Only a response whose "code" is 200 updates the body; "data" is
							// reparsed with org.json so missing fields fall back to "" or 0.
							if (jsonObject1.getIntValue("code") == 200) {
								org.json.JSONObject jsonObject = new org.json.JSONObject(jsonObject1.getString("data"));
								FileMsgBody fileMsgBody = message.getFileMsgBody();
								fileMsgBody.setFile_name(jsonObject.optString("file_name", ""));
								fileMsgBody.setFile_type(jsonObject.optString("file_type", ""));
								fileMsgBody.setFile_size(jsonObject.optLong("file_size", 0));
								fileMsgBody.setFile_url(jsonObject.optString("file_url", ""));
								fileMsgBody.setImage_height(jsonObject.optInt("image_height", 0));
								fileMsgBody.setImage_width(jsonObject.optInt("image_width", 0));

								// Content is replaced with the Gson JSON of the updated body
								// before save(), so the stored message carries the new file
								// fields.
								message.setContent(new Gson().toJson(fileMsgBody));
								message.save();
							}
						} catch (Exception e) {
							// A parse error leaves the message unchanged apart from any setters
							// already applied to the body.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpError e) {
						// A failed request is only printed; a later bind with a still-missing URL
						// posts the lookup again.
						e.printStackTrace();
					}
				});

			} catch (Exception e) {
				// Also catches errors while building the request, such as getFileMsgBody()
				// returning null.
				e.printStackTrace();
			}
		}
	}

	public ChatMessageAdapter() {
		super();
		new HashMap<>();
	}

	@Override
	public int getViewType(Message msg, int position) {
		int myViewType;
		// Position 0 is always the mode tip row, whatever the first message's type. Example: a
		// received type-1 message at position 3 gives 5.
		if(position==0||msg.getType()==6) {
			myViewType = 0;
		}else {
			if(msg.getType() == 27) {
				myViewType = 1;
			}else {
				switch (msg.getType()) {
					case 0:
						// The sender flag picks the even (sent) or odd (received) variant.
						myViewType = msg.getSenderId_is_mine() ?2 : 3;
						break;
					case 1:
						myViewType = msg.getSenderId_is_mine() ? 4 : 5;
						break;
					default:
						myViewType = 0;
						break;
				}
			}
		}
		return myViewType;
	}

	@Override
	public void bindItem(Message msg, ItemViewHolder holder, int position, int viewType) {
		boolean senderIsMine = msg.getSenderId_is_mine();

		FileMsgBody fileMsgBody = msg.getFileMsgBody();
		switch (viewType) {
			case 1: {
				// The notice names who destroyed the message, based on the sender flag.
				String tip = senderIsMine ? "你" : "对方";
				holder.setText2(R.id.tv_tip, tip+"远程销毁了一条消息");
				break;
			}
			case 0: {
				// The first row shows a fixed description of the mode and ignores msg; other
				// type-0 rows show the raw content.
				if(position==0){
					SpannableStringBuilder s = new SpannableStringBuilder();
					holder.setText2(R.id.tv_tip,"当前处于“密信模式”\n1、对方查看消息有水印，如对方拍照可留痕追溯\n2、退出“密信模式”，本地消息自动销毁不留痕\n3、“密信模式”下无法截屏，不显示对方名称\n4、“密信模式”下所有消息禁止复制和转发");
				}else {
					holder.setText2(R.id.tv_tip,msg.getContent());
				}
				break;
			}
			case 2:
				holder.setText2(R.id.chat_item_content_text,"密信");
				TextView tex = (TextView) holder.findView(R.id.chat_item_content_text);
				// Only sent text rows get a link movement method, so links in their text can be
				// clicked once real text replaces the placeholder.
				tex.setMovementMethod(LinkMovementMethod.getInstance());
				// Each bind while the flag is still false posts another decryption task, so a
				// quick rebind can queue it twice.
				if (!msg.isContentDcrptyed()) {
					ChatHelper.getInstance().workHandler.post(new DecryptMessageTask2(this, msg));
				}
				break;
			case 3:
				holder.setText2(R.id.chat_item_content_text,"密信");
				if (!msg.isContentDcrptyed()) {
					// Received text uses a different decryption runnable and no link handling.
					ChatHelper.getInstance().workHandler.post(new DecryptMessageRunnable(this, msg));
				}
				break;
			case 4:
				// Sent file rows only show the placeholder; no lookup is started.
				holder.setText2(R.id.chat_item_content_text,"密信");
				break;
			case 5:
				holder.setText2(R.id.chat_item_content_text,"密信");
				// Only an empty or literal "null" URL triggers the lookup; the task itself also
				// returns early for URLs starting with "http".
				if (TextUtils.isEmpty(fileMsgBody.getFile_url())|| fileMsgBody.getFile_url().equals("null")) {
					// 文件地址缺失，后台查询文件信息
					ChatHelper.getInstance().workHandler.post(new ChatMessageAdapter.FileLoadTask(msg));
				}
				break;
		}

		//大部分viewItem都头像都取在这里
		ImageView headerImageview = (ImageView) holder.findView(R.id.chat_item_header);
		// Own messages use the logged-in user's avatar; others use the avatar stored on the
		// message.
		String url =senderIsMine ? UserSession.getCurrentUser().getAvatar() : msg.getFrom_user_avatar();
		// Some layouts may lack the header or time view, so both lookups are null-checked.
		if(headerImageview!=null){
			RequestBuilder<Drawable> requestBuilder = Glide.with(headerImageview).asDrawable().load(url);
			// The same default icon serves as placeholder and error image, so a null or failing
			// URL still shows it, cropped to a circle.
			requestBuilder.placeholder(R.mipmap.icon_user_male).error(R.mipmap.icon_user_male)
					.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(headerImageview);
		}

		TextView timeView = (TextView) holder.findView(R.id.item_tv_time);
		if (timeView != null) {
			try {
				// The first row always shows its time. Later rows hide it when
				// DateUtils.isWithinTenMinutes reports the previous message close enough.
				if (position == 0) {
					timeView.setText(DateUtils.formatRelativeTime(msg.getTime()));
					timeView.setVisibility(View.VISIBLE);
				} else {
					Message last = getItem(position - 1);
					if (last != null && DateUtils.isWithinTenMinutes(msg.getTime(), last.getTime()))
						// 与上一条消息时间相近，不显示
						timeView.setVisibility(View.GONE);
					else {
						//显示时间
						timeView.setText(DateUtils.formatRelativeTime(msg.getTime()));
						timeView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				// Any failure while formatting or reading the previous item hides the time instead
				// of breaking the bind.
				e.printStackTrace();
				timeView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getLayoutId(int viewType) {
		// Types 0 and 1 share the tip layout, file rows reuse the text layouts (2/4 send, 3/5
		// receive), and an unknown type yields 0.
		int layoutid=0;
		switch (viewType) {
            case 0:
			case 1:
				layoutid=R.layout.item_chat_private_tip;
				break;
			case 2:
				layoutid=R.layout.item_chat_private_send_text;
				break;
			case 3:
				layoutid=R.layout.item_chat_private_receive_text;
				break;
			case 4:
				layoutid= R.layout.item_chat_private_send_text;
				break;
			case 5:
				layoutid=R.layout.item_chat_private_receive_text;
				break;
			default:
				layoutid=0;
				break;
		}
		return layoutid;
	}
}
