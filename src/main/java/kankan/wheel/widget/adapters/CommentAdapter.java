/*
 * RecyclerView adapter for the rating form: each LogisticComment row shows the driver's car
 * number, name and phone, a three-face grade picker, a comment field and image thumbnails. Face
 * taps and typing write straight into the list items, so getList returns the edited data. Taps to
 * add, view or delete an image are only reported to OnStatusListener with the row and image index;
 * the thumbnails change only when the row is bound again.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliu.R;
import com.jy.wuliu.entity.LogisticComment;
import com.jy.wuliu.util.CommonUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import kankan.wheel.widget.commentresult.FlowTagLayout;

/**
 * 发表评价：满意程度、评价内容、图片（添加、删除、查看）
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    /**
     * Shared with the caller and changed in place by the view holders.
     */
    private List<LogisticComment> list;
    private Context context;
    /**
     * Must be set before any image or add tap, since those handlers call it without a null check.
     */
    private OnStatusListener onStatusListener;

    public CommentAdapter(List<LogisticComment> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.onStatusListener = onStatusListener;
    }

    public List<LogisticComment> getList() {
        return list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final LogisticComment lc = list.get(position);
        holder.tv_carno.setText(lc.getCarno());
        holder.tv_drivername.setText(lc.getDrivername());
        holder.tv_phone.setText(lc.getPhone());
        // A null grade is shown as 0, so all three faces stay grey.
        holder.setGrade(lc.getGrade() == null ? 0 : lc.getGrade());
        holder.et_comment.setText(lc.getCommentcontent());

        // 图片在“添加图片”之前
        holder.fl_comment.removeViews(0, holder.fl_comment.getChildCount() - 1);
        List<String> imgs = lc.getImgList();
        for (int i = 0; i < imgs.size(); i++) {
            // The image index is fixed at bind time, while the row is read from getAdapterPosition
            // on click, so it is the holder's current row.
            final int index = i;
            View item = LayoutInflater.from(context).inflate(R.layout.item_comment_img, holder.fl_comment, false);
            ImageView iv = (ImageView) item.findViewById(R.id.iv_comment_photo);
            // Stored paths are relative to img_url.
            Picasso.with(context).load(CommonUtil.getStrings(R.string.img_url) + imgs.get(i)).into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusListener.onSetListener(holder.getAdapterPosition(), index);
                }
            });
            item.findViewById(R.id.tv_comment_photo_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStatusListener.onDeleteListener(holder.getAdapterPosition(), index);
                }
            });
            holder.fl_comment.addView(item, i);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_carno;
        TextView tv_drivername;
        TextView tv_phone;
        /**
         * Index i serves face i+1: its clickable area, its grey icon and its gold icon.
         */
        LinearLayout[] faces = new LinearLayout[3];
        LinearLayout[] greys = new LinearLayout[3];
        LinearLayout[] golds = new LinearLayout[3];
        EditText et_comment;
        FlowTagLayout fl_comment;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_carno = (TextView) itemView.findViewById(R.id.tv_carno);
            tv_drivername = (TextView) itemView.findViewById(R.id.tv_drivername);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            int[] faceIds = {R.id.ll_face1, R.id.ll_face2, R.id.ll_face3};
            int[] greyIds = {R.id.ll_face1_grey, R.id.ll_face2_grey, R.id.ll_face3_grey};
            int[] goldIds = {R.id.ll_face1_gold, R.id.ll_face2_gold, R.id.ll_face3_gold};
            for (int i = 0; i < 3; i++) {
                // Faces map to grades 1, 2 and 3.
                final int grade = i + 1;
                faces[i] = (LinearLayout) itemView.findViewById(faceIds[i]);
                greys[i] = (LinearLayout) itemView.findViewById(greyIds[i]);
                golds[i] = (LinearLayout) itemView.findViewById(goldIds[i]);
                faces[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the grade in the holder's current row and redraws the faces
                        // without a rebind.
                        list.get(getAdapterPosition()).setGrade(grade);
                        setGrade(grade);
                    }
                });
            }
            et_comment = (EditText) itemView.findViewById(R.id.et_comment);
            et_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips edits while the holder has no adapter position; otherwise the text
                    // goes to whichever row the holder shows now.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        list.get(getAdapterPosition()).setCommentcontent(s.toString());
                    }
                }
            });
            fl_comment = (FlowTagLayout) itemView.findViewById(R.id.fl_comment);
            itemView.findViewById(R.id.tv_comment_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports only the row; adding the image is left to the listener.
                    onStatusListener.onSetStatusListener(getAdapterPosition());
                }
            });
        }

        // 选中的表情显示金色，其他显示灰色
        void setGrade(int grade) {
            // Grade 2 turns face 2 gold and faces 1 and 3 grey; 0 or any value outside 1 to 3
            // leaves all three grey.
            for (int i = 0; i < 3; i++) {
                greys[i].setVisibility(grade == i + 1 ? View.GONE : View.VISIBLE);
                golds[i].setVisibility(grade == i + 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * onSetListener reports an image tap (row, image index), onSetStatusListener an add-image tap
     * (row), onDeleteListener a delete tap (row, image index).
     */
    public interface OnStatusListener {
        void onSetListener(int pos, int item);

        void onSetStatusListener(int pos);

        void onDeleteListener(int pos, int tagPos);
    }
}
