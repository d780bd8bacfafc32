// Compile-time stand-in: Glide 3.7's Glide.with overloads name the old support library's Fragment;
// nothing here uses it.
package android.support.v4.app;

public class Fragment {
}
