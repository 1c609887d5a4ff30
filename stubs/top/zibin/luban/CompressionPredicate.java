// Stand-in for Luban's top.zibin.luban.CompressionPredicate (image compression library, not served by
// any registry): decides whether a path is compressed at all.
package top.zibin.luban;

public interface CompressionPredicate {

    boolean apply(String path);
}
