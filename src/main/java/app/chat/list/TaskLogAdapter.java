/*
 * Renders a task log timeline that uses each TaskLogInfo's getItemType directly as its view type.
 * Type 0 is a date label row; other types are entries: 1 text with remark, 2 text in the duration
 * view, 3 image, 4 voice, 5 file, 6 video. Entry rows draw their connecting timeline segments from
 * whether their neighbours are entries, then bind type-specific content. Image, voice, file and
 * video rows get click listeners that receive this adapter and read its public listener field.
 * Media paths from getContent are appended to a fixed server base URL.
 */
package app.chat.list;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.TaskLogInfo;

import app.chat.helper.CircleTransform;
import app.chat.helper.DateUtils;
import common.util.ApiClient;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

public class TaskLogAdapter extends BaseRecyclerAdapter<TaskLogInfo> {
	/**
	 * Assigned from outside; the click listener classes read it through the adapter they are
	 * given.
	 */
	public TaskLogListener listener;

	@Override
	public int getViewType(TaskLogInfo taskLogInfo, int position) {
		return taskLogInfo.getItemType();
	}

	@Override
	public void bindItem(TaskLogInfo t, ItemViewHolder holder, int position, int viewType) {
		// Takes the row from items by position and its type from getItemViewType, not from the t
		// and viewType arguments.
		TaskLogInfo taskLog = items.get(position);
		int myItemViewType = getItemViewType(position);

		// Label rows show the title time on a fixed light-blue card.
		if (myItemViewType == 0) {
			holder.setText2(R.id.tv_label, taskLog.getTitleTime());
			holder.setTextColor2(R.id.tv_label,com.talravia.jtchat.R.color.textColor);
			((CardView) holder.findView(R.id.cardview)).setCardBackgroundColor(Color.parseColor("#C8E3FF"));
		} else {
			//是否显示顶部下部竖线
			boolean hideTopLine = true;
			boolean hideBottomLine = true;
			// The top segment shows only when the previous row is an entry, and the bottom only
			// when the next row is. Example: label, A, B, label gives A a bottom line only and B a
			// top line only.
			if (position > 0 && getItem(position - 1).getItemType() != 0) {
				hideTopLine = false;
			} else {
				hideTopLine = true;
			}
			if (position < items.size() - 1 && getItem(position + 1).getItemType() != 0) {
				hideBottomLine = false;
			} else {
				hideBottomLine = true;
			}

			holder.setVisibility2(R.id.v_topline, hideTopLine ? View.INVISIBLE : View.VISIBLE);//是否显示竖直线
			holder.setVisibility2(R.id.v_bottomline, hideBottomLine ? View.INVISIBLE : View.VISIBLE);//是否显示竖直线
			// The dot hides only when both segments hide, for example a lone entry between two
			// labels.
			holder.setVisibility2(R.id.iv_point, hideTopLine && hideBottomLine ? View.INVISIBLE : View.VISIBLE);//是否显示圆点

			holder.setText2(R.id.tv_username, taskLog.getUser_name());
			holder.loadImage(R.id.iv_userhead, taskLog.getUser_avatar());
			// Converts "yyyy/MM/dd HH:mm:ss" to "HH:mm"; the date itself comes from the label
			// rows.
			holder.setText2(R.id.tv_time, DateUtils.convertDateFormat(taskLog.getTime(), "yyyy/MM/dd HH:mm:ss", "HH:mm"));

			switch (getItemViewType(position))  {
				case 3:         //图片显示
					holder.setOnClickListener2(R.id.fl_rootview, new TaskLogClickListener(this, taskLog, position));
					ApiClient.loadImage(context,(ImageView) holder.findView( R.id.iv_img),
							"http://api.example:9011"+taskLog.getContent());
					break;
				case 4:   //语音显示
					holder.setOnClickListener2(R.id.ll_content, new VoiceClickListener(this, taskLog, holder, position));
					holder.setText2(R.id.tv_duration, taskLog.getVoiceTime());
					break;
				case 5:    //文件显示
					holder.setOnClickListener2(R.id.ll_content, new DownloadClickListener(this, taskLog, holder, position));
					holder.setText2(R.id.tv_filename, taskLog.getFile_name());
					holder.setText2(R.id.tv_filesize, ApiClient.formatFileSize(((double) taskLog.getFile_size())));
					break;
				case 1:    //文本内容显示
							// Turns literal backslash-n sequences into real newlines, and a
							// non-empty remark goes on its own line below the content.
							String remark = taskLog.getRemark().replaceAll("\\\\n", "\n");
					remark=!TextUtils.isEmpty(remark)?"\n"+remark:remark;
					holder.setText2(R.id.tv_content, taskLog.getContent()+remark);
					break;
				case 2:
					// Type 2 writes its content into the duration view.
					holder.setText2(R.id.tv_duration, taskLog.getContent());
					break;
				case 6:    //视频且显示
					holder.setOnClickListener2(R.id.fl_rootview, new TaskLogClickListener2(this, taskLog, position));
					String newUrl = "http://api.example:9011"+taskLog.getContent();
					ImageView videoImage = (ImageView) holder.findView( R.id.iv_img);
					// The video URL is loaded as a drawable with a frame option and
					// CircleTransform, so a still image stands in for the video.
					RequestOptions options = new RequestOptions().frame(1L);
					options.frame(3L);
					options.transform(new CircleTransform(context));
					RequestBuilder<Drawable> requestBuilder = Glide.with(context).asDrawable().load(newUrl);
					requestBuilder.apply(options).into(videoImage);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public int getLayoutId(int viewType) {
		// Types 1 and any unlisted type fall back to item_task_log; type 3 returns its layout
		// directly.
		int layoutid = R.layout.item_task_log;
		switch (viewType) {
			case 0:
				layoutid = R.layout.item_task_label;
				break;
			case 3:
				return R.layout.item_task_msg_img;
			case 4:
				layoutid = R.layout.item_task_msg_voice;
				break;
			case 5:
				layoutid = R.layout.item_task_msg_file;
				break;
			case 2:
				layoutid = R.layout.item_task_msg_text;
				break;
			case 6:
				layoutid = R.layout.item_task_msg_video;
				break;

			default:
				break;
		}
		return layoutid;
	}

	/**
	 * Callbacks a host supplies for file downloads, image taps and voice playback, each given the
	 * row's data.
	 */
	public interface TaskLogListener {
		void onDownloadClick(TaskLogInfo taskLog, ProgressBar progressBar, String url);

		void onImageClick(TaskLogInfo taskLog, int position, String url);

		void onVoiceClick(TaskLogInfo taskLog, ImageView voiceView, int position, String url);
	}
}
