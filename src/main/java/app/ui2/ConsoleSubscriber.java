package app.ui2;

import result.ResultSubject;

public final class ConsoleSubscriber {

  /**
   * Attaches a new ConsoleObserver for this console to the subject.
   */
  public static void subscribe( ConsoleFragment console, int type, ResultSubject subject ) {
    subject.subscribe( new ConsoleObserver( console, type ) );
  }

}
