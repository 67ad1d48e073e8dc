/*
 * Base for fragments whose view is a ContentPage fed by a subclass: the page's requestData calls
 * loadData, and its createSuccessView calls getSuccessView. The page is built on the first
 * onCreateView and kept in contentPage, so later calls return that same view instance.
 */
package cn.com.selvedex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class BaseFragmenty extends Fragment {
    protected ContentPage contentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentPage == null) {
            contentPage = new ContentPage(getActivity()) {
                @Override
                protected Object requestData() {
                    return BaseFragmenty.this.loadData();
                }
                @Override
                protected View createSuccessView() {
                    return BaseFragmenty.this.getSuccessView();
                }
            };
        } else if (contentPage != null) {
            // A reused page may still be attached to the container of an earlier view creation. A
            // View can have only one parent, so it is detached before being returned.
            ViewParent parent = contentPage.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(contentPage);
            }
        }
        return contentPage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 从服务器加载数据
     */
    protected abstract Object loadData();

    /**
     * 注意,此方法会自动加载成功方法
     */
    protected abstract View getSuccessView();
}
