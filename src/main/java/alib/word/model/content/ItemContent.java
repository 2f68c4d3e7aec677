package alib.word.model.content;

/**
 * 아이템의 추가적인 컨텐츠 데이타의 공통 클래스
 *
 */
public abstract class ItemContent {

    /**
     * Defaults: expandable, not vocable, not bookmarkable; subclasses override per item type.
     */
    public boolean expandable() {
        return true;
    }

    public boolean vocable() {
        return false;
    }

    /**
     * 책갈피의 가능여부
     */
    public boolean bookmarkable() {
        return false;
    }
}
