[
 {
  "que": "Which cells produce antibodies?",
  "c1": "Neutrophils",
  "c2": "Plasma cells",
  "c3": "Erythrocytes",
  "c4": "Platelets",
  "tag": "",
  "hint": "They develop from B lymphocytes.",
  "exp": "Activated B lymphocytes become plasma cells, which secrete antibodies.",
  "ans": "Plasma cells",
  "qid": 1011
 },
 {
  "que": "The pacemaker of the human heart is the",
  "c1": "SA node",
  "c2": "AV node",
  "c3": "Bundle of His",
  "c4": "Purkinje fibres",
  "tag": "",
  "hint": "It lies in the wall of the right atrium.",
  "exp": "The sino-atrial node starts each heartbeat and sets its rate.\\nIt generates about 70-75 action potentials a minute.",
  "ans": "SA node",
  "qid": 1012
 },
 {
  "que": "The structural and functional unit of the kidney is the",
  "c1": "Neuron",
  "c2": "Alveolus",
  "c3": "Nephron",
  "c4": "Sarcomere",
  "tag": "",
  "hint": "Each kidney has about a million of them.",
  "exp": "A nephron has a glomerulus and a renal tubule; it filters blood and forms urine.",
  "ans": "Nephron",
  "qid": 1013
 }
]
