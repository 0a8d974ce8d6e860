/*
 * Listener contract that receives ad actions as non-null ActionEvent marker objects.
 */
package app.listener;

import androidx.annotation.NonNull;

public interface AdActionListener {

  interface ActionEvent {
  }

  void onAction(@NonNull ActionEvent event);
}
