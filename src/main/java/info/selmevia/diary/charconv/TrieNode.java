/*
 * Trie node holding one character, a map of children keyed by their character, a terminal flag and
 * the value for the word that ends here. Depth counts steps from the root, so a terminal node's
 * depth equals the length of its word.
 */
package info.selmevia.diary.charconv;

import java.util.HashMap;
import java.util.Map;

/**
 * Trie 节点
 */
public class TrieNode<T> {

    private char ch;

    /**
     * The root stays at 0; each child is one more than its parent.
     */
    private int depth = 0;
    private boolean terminal;
    private T value;

    private Map<Character, TrieNode<T>> children;

    public TrieNode(char ch) {
        this.ch = ch;
        this.children = new HashMap<>();
    }

    public TrieNode<T> addChild(char ch) {
        TrieNode<T> child = new TrieNode<>(ch);
        child.depth = this.depth + 1;
        // Replaces any existing child for the same character; Trie.insert only calls this after
        // getChild returned null.
        this.children.put(ch, child);

        return child;
    }

    public TrieNode<T> getChild(char ch) {
        return children.get(ch);
    }

    public int getDepth() {
        return depth;
    }

    public T getValue() {
        return value;
    }

    public boolean isTerminal() {
        return this.terminal;
    }

    public void setTerminal(boolean terminal) {
        this.terminal = terminal;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the character, followed by ":" and the value when one is set.
        StringBuilder sb = new StringBuilder(String.valueOf(ch));
        if (value != null) {
            sb.append(":").append(value);
        }

        return sb.toString();
    }
}
