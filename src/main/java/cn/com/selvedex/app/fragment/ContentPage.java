/*
 * Runs the subclass's createSuccessView and then requestData from the constructor, adding the
 * success view to fill the whole frame when one is returned. Both methods run before the
 * subclass's own constructor body, so they must not depend on fields the subclass sets there.
 */
package cn.com.selvedex.app.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The page of a BaseFragment: it shows the success view at once and starts the loading. The pages
 * load asynchronously and fill the success view themselves, so requestData's result (null) does
 * not hide it.
 * No method here may be named loadData or getSuccessView: BaseFragment's page calls those of the
 * fragment unqualified.
 */
public abstract class ContentPage extends FrameLayout {

    public ContentPage(Context context) {
        super(context);
        View successView = createSuccessView();
        // A null view leaves the frame empty and raises no error.
        if (successView != null) {
            addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Called after the view is added, so the loading can fill it; the value it returns is
        // discarded.
        requestData();
    }

    /**
     * 加载数据
     */
    protected abstract Object requestData();

    /**
     * 创建成功的页面
     */
    protected abstract View createSuccessView();
}
