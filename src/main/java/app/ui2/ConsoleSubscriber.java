package app.ui2;

import java9.util.concurrent.CompletableFuture;

public final class ConsoleSubscriber {

  /**
   * Hands the subject's failure to a new ConsoleObserver for this console.
   */
  public static void subscribe( ConsoleFragment console, int type, CompletableFuture subject ) {
    subject.exceptionally( new ConsoleObserver( console, type ) );
  }

}
