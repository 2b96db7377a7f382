package base;

/**
 * 单例类的基类
 */
public class SingletonBase {
}
