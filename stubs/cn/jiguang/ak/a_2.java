// Stand-in for an obfuscated JPush share-process source class (push service); the code only passes it.
package cn.jiguang.ak;

public class a_2 {
}
