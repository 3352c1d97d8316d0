/*
 * Asks the subclass for the next page once a scroll leaves the list's last item on screen and the
 * subclass reports it is neither loading nor on its last page.
 */
package kankan.wheel.widget.flowtaglayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滚动到列表末尾时加载下一页
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // With 5 rows visible from position 15 of 20, 5 + 15 >= 20 triggers a load; a first
        // position of -1, as when nothing is laid out, blocks it. This runs on every scroll
        // callback, so loadMoreItems repeats until isLoading turns true.
        if (!isLoading() && !isLastPage() && firstVisibleItemPosition >= 0
                && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
