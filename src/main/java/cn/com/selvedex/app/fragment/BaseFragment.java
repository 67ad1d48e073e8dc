/*
 * Builds a fragment's view once, as a ContentPage whose data loading and success view come from
 * subclasses through loadData and getSuccessView. Later calls to onCreateView hand back the same
 * cached page after taking it out of whatever parent held it.
 */
package cn.com.selvedex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class BaseFragment extends Fragment {

    protected ContentPage contentPage;

    /**
     * Fragment抽象类，实现页面
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //声明自定义页面
        if (contentPage == null) {
            // The anonymous page forwards its two hooks to the abstract methods, so a subclass
            // implements only those and never subclasses ContentPage itself.
            contentPage = new ContentPage(getActivity()) {

                //加载数据
                protected Object requestData() {
                    //调用页面加载数据的函数，加载数据
                    return loadData();
                }

                //创建成功的页面
                protected View createSuccessView() {
                    return getSuccessView();
                }
            };
        } else if (contentPage != null) {
            // A View can have only one parent, so the cached page is detached from its old
            // container before the framework adds it to the new one.
            ViewParent parent = contentPage.getParent();
            if (parent instanceof ViewGroup) {//先从原父布局中移除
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

    //成功返回的View对象
    protected abstract View getSuccessView();

    //加载数据
    protected abstract Object loadData();
}
