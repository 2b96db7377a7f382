package app.singleton;

/**
 * 单例的辅助对象
 */
public class SingletonHelper {
}
