// Stand-in for Android-skin-support's skin.support.widget.SkinCompatSupportable.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
