/*
 * A single callback that receives the text of a clicked suggestion.
 */
package lab.prada.collage.controller;

public interface OnSuggestionClickListener {
    void onSuggestionClicked(String text);
}
