package kankan.wheel.widget.commentresult;

/**
 * 初始化Tag选中状态(注意:初始化的时候需要在Adapter 中重写isSelectedPosition方法)
 */
public interface OnInitSelectedPosition {

    /**
     * 判断当前位置是否选中
     *
     * @param position 位置下标
     * @return true选中, false否定
     */
    public boolean isSelectedPosition(int position);

}
