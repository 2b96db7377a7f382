/*
 * Holds one lazily created SingletonPagerAdapter, built on the first getInstance call under the
 * class lock with double-checked locking. Each instance carries its own SingletonHelper.
 */
package app.singleton;

import base.SingletonBase;

public final class SingletonPagerAdapter extends SingletonBase {
    // Volatile确保多线程环境下的可见性，防止指令重排序
    public static volatile SingletonPagerAdapter instance;

    /**
     * Created with the instance, so the single instance owns exactly one helper.
     */
    public SingletonHelper helper = new SingletonHelper();

    // 双重检查锁定（DCL）单例模式，确保高效线程安全的单例获取
    public static SingletonPagerAdapter getInstance() {
        // 第一次检查：快速无锁判断，如果已初始化直接返回，提高性能
        if (instance != null) {
            return instance;
        }
        // 同步块：进入同步块进行线程安全控制
        synchronized (SingletonPagerAdapter.class) {
            // 第二次检查：进入同步块后再次检查，防止多个线程同时通过第一次检查
            // 只有在未初始化时才创建实例
            if (instance == null) {
                instance = new SingletonPagerAdapter();
            }
        }
        return instance;
    }
}
