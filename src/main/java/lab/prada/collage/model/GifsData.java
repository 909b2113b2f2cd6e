package lab.prada.collage.model;

/**
 * The "gifs" part of GifsResponse; nothing reads its contents yet, so it declares no fields.
 */
public class GifsData {
}
