/*
 * Prefix tree that maps words to values and finds the longest stored word in a char array,
 * starting from a given index. insert builds a chain of TrieNodes, one character per level, and
 * marks the last node terminal. findLongestMatch walks the same chain and keeps the deepest
 * terminal node it passes.
 */
package info.selmevia.diary.charconv;

/**
 * Trie：存储词条及其对应值，支持最长匹配查找
 */
public class Trie<T> {

    private TrieNode<T> root = new TrieNode<>(' ');

    /**
     * Null or empty words are skipped; inserting a word again overwrites its value.
     */
    public void insert(String word, T value) {
        if (word == null) {
            return;
        }

        char[] str = word.toCharArray();
        if (str.length < 1) {
            return;
        }

        TrieNode<T> node = root;
        for (int i = 0;i < str.length;i++) {
            TrieNode<T> sub = node.getChild(str[i]);
            if (sub == null) {
                node = node.addChild(str[i]);
            } else {
                node = sub;
            }
        }

        node.setTerminal(true);
        node.setValue(value);
    }

    /**
     * max is exclusive and must not exceed chars.length. Example: with "ab" and "abcd" stored,
     * scanning "abcx" from 0 records the node for "ab", passes the non-terminal c and stops at x,
     * returning the "ab" node, whose depth 2 is the match length. Null means no stored word starts
     * at begin.
     */
    public TrieNode<T> findLongestMatch(char[] chars, int begin, int max) {
        TrieNode<T> result = null;
        TrieNode<T> node = root;

        for (int i = begin; i < max;i++) {
            node = node.getChild(chars[i]);
            if (node == null) {
                break;
            }

            if (node.isTerminal()) {
                result = node;
            }
        }

        return result;
    }
}
