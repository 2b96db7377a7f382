/*
 * Abstract page supplier for a pager. Subclasses must give the page count and tell whether a view
 * belongs to a page object. instantiateItem and destroyItem must also be overridden, or they throw
 * UnsupportedOperationException. Observers registered on observable can be told when the data set
 * changes.
 */
package app.pager;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分页适配器，为页面容器提供页面内容
 * 通过DataSetObservable通知数据变化
 */
public abstract class ItemPagerAdapter {
    // 数据集变化观察者列表，用于通知数据变化
    public final DataSetObservable observable = new DataSetObservable();
    
    // 获取页面总数，必须由子类实现
    public abstract int getCount();
    
    // 判断页面视图是否与指定对象关联，必须由子类实现
    public abstract boolean isViewFromObject(View v, Object obj);

    // 实例化页面，子类未重写时抛出异常
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    // 销毁页面，子类未重写时抛出异常
    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }}
