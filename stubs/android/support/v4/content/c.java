// Stand-in for the support library's class with the short name c: used as a type only.
package android.support.v4.content;

public class c {
}
