package strategy

/**
 * How suppressed exceptions are handled; SuppressedExceptionHelper creates one.
 */
interface SuppressionStrategy
