/*
 * Binds chat message rows by message type and sender side, and drives fetching of attached files.
 * getViewType and getLayoutId pair each type with a send or receive layout. bindItem sets send
 * status, date labels and content, and for media with no local file it posts a LoadFileTask to
 * ChatHelper's work handler. LoadFileTask resolves the file URL, asking the server by code unless
 * it is already http, and hands off to DownloadTask. DownloadTask reports to the listener
 * DownloadManager holds for the message, and pendingDownloads keeps one download per guid.
 */
package app.chat.list;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.LocationInfo;
import com.talravia.jtchat.bean.Message;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import app.chat.helper.DownloadManager;
import app.chat.helper.HttpFileDownloader;
import app.chat.emoji.EmojiUtils;
import com.talravia.http.error.HttpError;
import com.talravia.http.callback.HttpCallback;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import common.util.ApiClient;

public class MessageAdapter2 extends BaseRecyclerAdapter {
   /**
    * Keyed by message guid. An entry exists from the start of a download until its error, its
    * completion or a thrown exception, and a second DownloadTask for the same guid returns while
    * it exists.
    */
   public Map<String, Message> pendingDownloads = new HashMap<>();

   // 视图类型：自己发送的为奇数，收到的为偶数，20 为通知
   @Override
   public int getViewType(Object o, int position) {
      Message message = (Message) o;
      // Sent and received variants differ by one, e.g. a received image (type 1) gives view type 4
      // and a sent video (type 4) gives 5.
      boolean isMine = message.getSenderId_is_mine();
      // Types 0 and 21 share the text layout. Every other unlisted type falls through to view type
      // 20, which bindItem treats as a notification row.
      if (0 == message.getType() || 21 == message.getType()) {
         return isMine ? 1 : 2;
      } else if (1 == message.getType()) {
         return isMine ? 3 : 4;
      } else if (4 == message.getType()) {
         return isMine ? 5 : 6;
      } else if (3 == message.getType()) {
         return isMine ? 7 : 8;
      } else if (2 == message.getType()) {
         return isMine ? 9 : 10;
      } else if (9 == message.getType()) {
         return isMine ? 13 : 14;
      } else if (8 == message.getType()) {
         return isMine ? 11 : 12;
      } else if (7 == message.getType()) {
         return isMine ? 15 : 16;
      } else {
         return 20;
      }
   }

   @Override
   public void bindItem(Object o, ItemViewHolder holder, int position, int viewType) {
      Message message = (Message) o;
      // Sender side here comes from comparing ids with the session user, while getViewType uses
      // the message's own flag.
      boolean isMine = message.getSenderId() == UserSession.getCurrentUser().getId();
      // Notification rows have no status views. Each of the three handled statuses hides the
      // progress view, and only status 2 shows the failure mark; any other status leaves both
      // views as they were.
      if (isMine && 20 != holder.getItemViewType()) {
         switch (message.getSentStatus()) {
         case 1: {
            holder.setVisible(R.id.chat_item_progress, false);
            holder.setVisible(R.id.chat_item_fail, false);
            break;
         }
         case 2: {
            holder.setVisible(R.id.chat_item_progress, false);
            holder.setVisible(R.id.chat_item_fail, true);
            break;
         }
         case 3: {
            holder.setVisible(R.id.chat_item_progress, false);
            holder.setVisible(R.id.chat_item_fail, false);
            break;
         }
         }
      }
      switch (message.getType()) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 7: {
            // The progress view's tag remembers the guid already scheduled for this holder, so
            // rebinding the same message does not queue the download again. A holder rebound to a
            // different message with a missing file gets a new tag and a new task.
            File file = new File(ChatHelper.getMessageFilePath(message));
            //当文件不存在而且不在下载中
            if ((message.getFileMsgBody().getFile_url_or_path_isEmpty() || !file.exists())
               && !message.getGuid().equals(holder.findView(R.id.chat_item_progress).getTag())) {
               holder.findView(R.id.chat_item_progress).setTag(message.getGuid());
               DownloadManager.getInstance().addTask(message);
               ChatHelper.getInstance().workHandler.post(new LoadFileTask(message));
            }
            break;
         }
      }
      if (holder.getItemViewType() != 20) {
         // Non-notification rows hide their header view but keep its space.
         holder.setVisibility2(R.id.cv_item_header, View.INVISIBLE);
         try {
            TextView textView = holder.findView(R.id.item_tv_time);
            if(textView != null) {
               // A time label shows on the first row and wherever the previous message falls on a
               // different day, e.g. two messages from the same day show one label, above the
               // first.
               if (position == 0) {
                  // 最上面一条必须显示时间
                  String timeHeader = DateUtils.formatRelativeTime(message.getTime());
                  textView.setText(timeHeader);
                  textView.setVisibility(View.VISIBLE);
               } else {
                  Message previousMessage = (Message) getItem(position - 1);
                  if (previousMessage == null || !DateUtils.isSameDay(message.getTime(), previousMessage.getTime())) {
                     String timeHeader = DateUtils.formatRelativeTime(message.getTime());
                     textView.setText(timeHeader);
                     textView.setVisibility(View.VISIBLE);
                  } else {
                     textView.setVisibility(View.GONE);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      FileMsgBody fileMsgBody = message.getFileMsgBody();
      File file = new File(ChatHelper.getMessageFilePath(message));
      switch (message.getType()) {
         case 0:
         case 8:
         case 9:
         case 21: {
            TextView textView = holder.findView(R.id.chat_item_content_text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Undecrypted content is blanked first so a recycled row does not show the previous
            // message's text; decryption is then posted to the work handler.
            if (!message.isContentDcrptyed()) {
               holder.setText2(R.id.chat_item_content_text, "");
               ChatHelper.getInstance().workHandler.post(new DecryptTask(this, message, holder));
            } else {
               EmojiUtils.setEmojiText(holder.findView(R.id.chat_item_content_text), message.getContent());
            }
            break;
         }
         case 1:
            // Images, video thumbnails and map snapshots prefer the local file and fall back to
            // the remote path.
            ApiClient.loadImage(holder.findView(R.id.bivPic), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
            break;
         case 4:
            ApiClient.loadThumbnail(holder.findView(R.id.bivPic), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
            break;
         case 2:
            holder.setText2(R.id.tvDuration, fileMsgBody.getDurationTimeStr());
            break;
         case 3: {
            holder.setText2(R.id.msg_tv_file_name, fileMsgBody.getFile_name());
            holder.setText2(R.id.msg_tv_file_size, ApiClient.formatFileSize((double) fileMsgBody.getFile_size()));
            break;
         }
         case 7:
            LocationInfo locationInfo = fileMsgBody.getExtraLocationInfo();
            if(locationInfo != null){
               ApiClient.loadImage(holder.findView(R.id.iv_mapshot), file.exists() ? file.getPath() : fileMsgBody.getFile_url_or_path());
               holder.setText2(R.id.tv_location_title, locationInfo.getAoiname());
               holder.setText2(R.id.tv_location_detail, locationInfo.getAddress());
            }
            break;
         default: {
            // Notification rows, and any type not listed above, show the raw content as notice
            // text.
            holder.setText2(R.id.item_tv_notify, message.getContent());
            break;
         }
      }
   }

   public void onItemAt(int position) {

   }

   public void onContactUpdated(Contact contact) {
   }

   @Override
   public int getLayoutId(int viewType) {
      // Must cover every value getViewType returns. Any other type gets layout 0.
      switch (viewType) {
         case 1:
            return R.layout.item_text_send;
         case 2:
            return R.layout.item_text_receive;
         case 3:
            return R.layout.item_image_send;
         case 4:
            return R.layout.item_image_receive;
         case 5:
            return R.layout.item_video_send;
         case 6:
            return R.layout.item_video_receive;
         case 7:
            return R.layout.item_file_send;
         case 8:
            return R.layout.item_file_receive;
         case 9:
            return R.layout.item_audio_send;
         case 10:
            return R.layout.item_audio_receive;
         case 11:
            return R.layout.item_voice_call_send;
         case 12:
            return R.layout.item_voice_call_received;
         case 13:
            return R.layout.item_video_call_send;
         case 14:
            return R.layout.item_video_call_received;
         case 15:
            return R.layout.item_location_send;
         case 16:
            return R.layout.item_location_receive;
         case 20:
            return R.layout.item_notify_receive;
         default:
            return 0;
      }
   }

   public class LoadFileTask implements Runnable {
      public final Message message;

      public LoadFileTask(Message message) {
         this.message = message;
      }

      @Override
      public void run() {
         try {
            String log = "LoadingRunable run() called" + message.getFileMsgBody().getCode();
            // A file URL that already starts with http skips the server lookup and goes straight
            // to DownloadTask.
            if(message.getFileMsgBody().getFile_url().startsWith("http")){
               ChatHelper.getInstance().workHandler.post(new DownloadTask(message));
               DownloadManager.getInstance().addTask(message);
               return;
            }
            // Otherwise the file's code is posted to the upload server, whose response supplies
            // the file metadata.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("code", message.getFileMsgBody().getCode());
            ApiClient.post("http://upload.example:9012/UploadFile/GetUploadFile", params, new HttpCallback() {
               @Override
               public void onFailure(HttpError error) {
                  error.printStackTrace();
               }

               @Override
               public void onSuccess(Object data) {
                  String s = (String) data;
                  String log = "onSuccess() called with: s = [" + s + "]";
                  try {
                     JSONObject jb = JSON.parseObject(s);
                     // Only a code of 200 is used. The data object's fields replace those of the
                     // message's file body, with missing ones defaulting to empty or 0.
                     if (jb.getIntValue("code") == 200) {
                        org.json.JSONObject json = new org.json.JSONObject(jb.getString("data"));
                        FileMsgBody body = message.getFileMsgBody();
                        body.setFile_name(json.optString("file_name", ""));
                        body.setFile_type(json.optString("file_type", ""));
                        body.setFile_size(json.optLong("file_size", 0));
                        body.setFile_url(json.optString("file_url", ""));
                        body.setImage_height(json.optInt("image_height", 0));
                        body.setImage_width(json.optInt("image_width", 0));
                        // The body's JSON becomes the message content and is saved before the
                        // download starts, so the resolved metadata persists.
                        message.setContent(new Gson().toJson(body));
                        message.save();
                        //开始下载文件
                        ChatHelper.getInstance().workHandler.post(new DownloadTask(message));
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * 下载线程
    */
   public class DownloadTask implements Runnable {
      public final Message message;

      public DownloadTask(Message message) {
         this.message = message;
      }

      @Override
      public void run() {
         try {
            File file = new File(ChatHelper.getMessageFilePath(message));
            System.out.println("文件存储地址：" + file.getPath());
            String log = "DownloadRunable run() called：" + message.getFileMsgBody().getCode()
               + "   " + file.getPath()
               + "   " + message.getGuid();
            // An existing file counts as done at once, so the listener sees onComplete without a
            // download.
            if (file.exists()) {
               // 文件已存在就直接回调完成
               if (DownloadManager.getInstance().getListener(message) != null) {
                  DownloadManager.getInstance().getListener(message).onComplete();
               }
               return;
            } else if (pendingDownloads.get(message.getGuid()) != null) {
               return;
            }
            pendingDownloads.put(message.getGuid(), message);
            String downloadLog = "run() called 下载" + file.getPath() + "   " + file.getName();
            // The shared downloader is created lazily on first use.
            if (HttpFileDownloader.instance == null) {
               HttpFileDownloader.instance = new HttpFileDownloader();
            }
            // Downloads the file URL into ChatHelper's directory and base name for this message.
            // Each callback forwards to the listener DownloadManager holds for the message, if one
            // is set.
            HttpFileDownloader.instance.download(message.getFileMsgBody().getFile_url(), ChatHelper.getMessageDir(message), ChatHelper.getFileBaseName(message), new HttpFileDownloader.DownloadCallback() {
               @Override
               public void onError(Exception e) {
                  System.out.println("收到下载文件失败命令！");
                  // Clears the guid so a later bind can start the download again.
                  pendingDownloads.remove(message.getGuid());
                  if (DownloadManager.getInstance().getListener(message) != null) {
                     DownloadManager.getInstance().getListener(message).onError(new HttpError(e, 100));
                  }
               }

               @Override
               public void onProgress(long curBytes, long fileSize, int progress) {
                  System.out.println("下载进度：" + progress);
                  if (DownloadManager.getInstance().getListener(message) != null) {
                     DownloadManager.getInstance().getListener(message).onProgress(curBytes, fileSize, progress);
                  }
               }

               @Override
               public void onComplete() {
                  System.out.println("收到文件下载完成命令！");
                  // Clears the guid on completion before notifying the listener.
                  pendingDownloads.remove(message.getGuid());
                  if (DownloadManager.getInstance().getListener(message) != null) {
                     DownloadManager.getInstance().getListener(message).onComplete();
                  }
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
            // A failure before or while starting the download also clears the guid, so the message
            // is not left blocked.
            pendingDownloads.remove(message.getGuid());
         }
      }
   }

}
